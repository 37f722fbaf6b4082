/*
 * Offers a choice between two driving drills. Each of the two framed buttons opens its own test
 * screen, one for starting the car and one for switching it off, with the same slide animation.
 * This screen is not finished, so going back returns to it.
 */
package com.SyroTo.tooria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class BeforeDriveTest extends Activity {

    FrameLayout onTestButton, offTestButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_drive_test);
        onTestButton = findViewById(R.id.onTestButtton);
        offTestButton = findViewById(R.id.offTestButtton);

        // listeners
        onTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(BeforeDriveTest.this,
                        CarOnTest.class);
                startActivity(intent1);
                // The animation pair is applied right after startActivity, which is when
                // overridePendingTransition takes effect. Both buttons use the same pair.
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        offTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(BeforeDriveTest.this,
                        CarOffTest.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

}
