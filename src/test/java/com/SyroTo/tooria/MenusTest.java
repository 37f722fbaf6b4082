/*
 * Robolectric tests for the menus: each MainScreen image starts its screen, BeforeMultiTest lists
 * each exam type's models in a dialog and starts the chosen one, BeforeDriveTest opens the two
 * practices, and Signals shows its picture. clickAndGetStarted taps a view and returns the intent
 * that the tap started.
 */
package com.SyroTo.tooria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    private static Intent clickAndGetStarted(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // getNextStartedActivity removes the intent it returns, so successive taps on one activity
        // are checked one at a time.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainScreenImagesOpenTheirScreens() {
        MainScreen main = Robolectric.setupActivity(MainScreen.class);
        assertEquals(BeforeMultiTest.class.getName(),
                clickAndGetStarted(main, R.id.imageViewTestMulti).getComponent().getClassName());
        assertEquals(BeforeDriveTest.class.getName(),
                clickAndGetStarted(main, R.id.imageViewDrive).getComponent().getClassName());
        assertEquals(Signals.class.getName(),
                clickAndGetStarted(main, R.id.imageViewLearn).getComponent().getClassName());
        // The fourth image opens an ACTION_VIEW intent for a web address instead of one of the
        // app's screens.
        Intent store = clickAndGetStarted(main, R.id.imageViewTestAbout);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper",
                store.getDataString());
    }

    private static ListView modelsOf(BeforeMultiTest activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Each type button opens a dialog whose listView1 holds that type's models, and the latest
        // dialog is the one just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.listView1);
    }

    @Test
    public void beforeMultiTestListsModelsAndStartsTheChosenExam() {
        BeforeMultiTest activity = Robolectric.setupActivity(BeforeMultiTest.class);
        // The heavy button lists 4 models, the omome button 1 and the private button 9.
        assertEquals(4, modelsOf(activity, R.id.heavyTestButtton).getAdapter().getCount());
        assertEquals(1, modelsOf(activity, R.id.omomeTestButtton).getAdapter().getCount());
        ListView privateModels = modelsOf(activity, R.id.privateTestButtton);
        assertEquals(9, privateModels.getAdapter().getCount());

        // List position 2 becomes model 3, since positions start at 0 and model numbers start at
        // 1.
        privateModels.performItemClick(null, 2, 2);
        Intent exam = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("p", exam.getStringExtra("type"));
        assertEquals(3, exam.getIntExtra("num", 0));
    }

    @Test
    public void beforeDriveTestButtonsOpenTheirPractices() {
        BeforeDriveTest activity = Robolectric.setupActivity(BeforeDriveTest.class);
        assertEquals(CarOnTest.class.getName(),
                clickAndGetStarted(activity, R.id.onTestButtton).getComponent().getClassName());
        assertEquals(CarOffTest.class.getName(),
                clickAndGetStarted(activity, R.id.offTestButtton).getComponent().getClassName());
    }

    @Test
    public void signalsShowsItsImage() {
        Signals activity = Robolectric.setupActivity(Signals.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The layout's root is a ScrollView holding a single ImageView, which shows the signals
        // picture.
        ImageView image = (ImageView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        assertNotNull(image.getDrawable());
        assertEquals(R.drawable.signals, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
