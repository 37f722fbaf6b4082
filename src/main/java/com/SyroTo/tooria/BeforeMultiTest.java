/*
 * Lets the user pick an exam category and then a numbered model within it. Each of three buttons
 * passes a one-letter type code to showOptions. That method builds a list of model labels for the
 * code and shows it in a dialog. Tapping a row starts TestActivity with the type code and the
 * model number. The dialog is kept in a field so finishThis can dismiss it.
 */
package com.SyroTo.tooria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BeforeMultiTest extends Activity {

    /**
     * Each button maps to one type code: privateTestButton to "p", heavyTestButton to "h",
     * omomeTestButton to "o".
     */
    FrameLayout privateTestButton, heavyTestButton, omomeTestButton;
    /**
     * Holds the dialog from the latest showOptions call. Each call replaces it, so finishThis
     * reaches only the newest one.
     */
    Dialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_multi_test);

        privateTestButton = findViewById(R.id.privateTestButtton);
        heavyTestButton = findViewById(R.id.heavyTestButtton);
        omomeTestButton = findViewById(R.id.omomeTestButtton);

        // listeners
        privateTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions("p");
            }
        });
        heavyTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions("h");
            }
        });
        omomeTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions("o");
            }
        });
    }

    /**
     * type must be "p", "h" or "o". Any other code matches no case and leaves the list empty, so
     * the dialog opens with no rows and nothing can be started. It is final because the row
     * listener below reads it.
     */
    public void showOptions(final String type) {

        LinkedList<String> models = new LinkedList<>();

        // Rows per code: "p" gives 9 models, "h" gives 4 and "o" gives 1. Labels are numbered from
        // 1 in the same order as the rows.
        switch (type) {
            case "p":
                models.add("نموذج 1");
                models.add("نموذج 2");
                models.add("نموذج 3");
                models.add("نموذج 4");
                models.add("نموذج 5");
                models.add("نموذج 6");
                models.add("نموذج 7");
                models.add("نموذج 8");
                models.add("نموذج 9");
                break;
            case "o":
                models.add("نموذج 1");
                break;
            case "h":
                models.add("نموذج 1");
                models.add("نموذج 2");
                models.add("نموذج 3");
                models.add("نموذج 4");
                break;
        }

        dlg = new Dialog(this);
        dlg.setTitle("نماذج الامتحانات");

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because the Dialog, not this activity's view tree,
        // owns it. listView1 is then looked up inside the dialog.
        View v = inflater.inflate(R.layout.list_view_layout, null, false);
        dlg.setContentView(v);
        ListView listView = dlg.findViewById(R.id.listView1);

        // simple_list_item_1 shows each label as one line of text in list order, so row position i
        // holds the label for model i+1.
        StableArrayAdapter adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, models);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                dlg.dismiss();

                Intent testActivity = new Intent(BeforeMultiTest.this, TestActivity.class);
                testActivity.putExtra("type", type);
                // Row positions start at 0, so the model number is one more. Tapping the third row
                // of "h" sends num 3.
                testActivity.putExtra("num", position+1);
                startActivity(testActivity);
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

                // Only the stored dialog is dismissed here. This screen itself stays open beneath
                // TestActivity.
                finishThis();

            }
        });

        dlg.show();
    }

    /**
     * Does nothing while no dialog has been created yet, because dlg starts null.
     */
    public void finishThis() {
        if (dlg != null) {
            dlg.dismiss();
        }

    }

    class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
                List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

    }
}
