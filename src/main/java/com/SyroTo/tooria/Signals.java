package com.SyroTo.tooria;

import android.app.Activity;
import android.os.Bundle;

/**
 * Road-signals reference, shown as one scrolling image.
 */
public class Signals extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MenusTest expects this layout to hold a ScrollView whose first child is the signals
        // image.
        setContentView(R.layout.activity_signals);
    }

}
