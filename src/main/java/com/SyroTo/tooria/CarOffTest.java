/*
 * Runs a timed drill in which the user switches off a car by tapping five controls in a set order:
 * handbrake, gear, key, brake, clutch. Three seconds after opening, a start dialog appears.
 * Confirming it schedules a 30-second timeout on a one-thread executor, starts a once-per-second
 * countdown on the UI thread and loops an engine sound. Each tap handler checks the shared step
 * counter, advancing it on the right control and spending a try otherwise. Timeout, failure and
 * success each end in a dialog whose button returns to MainScreen, while onPause and onResume hold
 * and restart the timeout, countdown and engine sound.
 */
package com.SyroTo.tooria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CarOffTest extends Activity {

    /**
     * Counts correct taps so far, from 0 to 5. Each handler accepts its tap at one value only:
     * handbrake at 0, gear at 1, key at 2, brake at 3, clutch at 4. Wrong taps leave it unchanged,
     * so after a mistake the user continues from the same control.
     */
    int step = 0;
    /**
     * Spare wrong taps left. Starting at 1, the first wrong tap brings it to 0 and shows the try
     * dialog. The second brings it to -1, which is below zero and shows the fail dialog. It keeps
     * falling on later wrong taps, so each of them shows the fail dialog again.
     */
    int tries = 1;
    /**
     * Never set to true, so the countdown loop stops only when second reaches 0,
     * or while onPause holds the timeout.
     */
    boolean finished = false;
    /**
     * Their listeners are set in onCreate straight away, so taps count even before the start
     * dialog is confirmed.
     */
    View viewKey, viewClutch, viewBreak, viewGear, viewHandBreak;
    /**
     * mp holds the most recently created feedback sound, correct or wrong, and is replaced on each
     * tap or by the timeout. mpCar is the looping engine sound and stays null until Start is
     * pressed.
     */
    MediaPlayer mp, mpCar;
    /**
     * The timeout action is kept in a field so onResume can schedule it again with the time that
     * was left.
     */
    Runnable quitTask;
    LinearLayout layoutCar;
    TextView textTime, textType;
    /**
     * Whole seconds left on the timeout, as last read by timer(). It is shown in textTime and
     * checked before each further tick.
     */
    int second = 0;
    /**
     * What onPause held for onResume: the engine sound, and the milliseconds left on the timeout
     * (-1 when none is held).
     */
    boolean carPaused = false;
    long timeLeft = -1;
    /**
     * The latest countdown tick. timer() replaces both fields on every call, so onPause removes
     * the tick that is still queued.
     */
    Handler timerHandler;
    Runnable timerRunnable;
    // ***** timer *****
    ScheduledExecutorService scheduledTaskExecutor;
    /**
     * Handle on the pending timeout. It stays null until Start, is replaced by onResume, and
     * timer() reads the time left from it.
     */
    ScheduledFuture scheduleFuture;
    /**
     * Shows a progress picture for the step just reached, from step1 to step5.
     */
    ImageView imageSteps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_off_test);

        layoutCar = findViewById(R.id.layoutCar);
        textTime = findViewById(R.id.textTime);
        textType = findViewById(R.id.textType);
        imageSteps = findViewById(R.id.imageSteps);

        // views
        viewKey = findViewById(R.id.viewKey);
        viewClutch = findViewById(R.id.viewClutch);
        viewBreak = findViewById(R.id.viewBreak);
        viewGear = findViewById(R.id.viewGear);
        viewHandBreak = findViewById(R.id.viewHandBreak);

        textType.setText("اختبار اطفاء السيارة");

        // This Handler is created on the main thread, so the start dialog is built there after the
        // 3000 ms delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        CarOffTest.this);
                alertDialog.setMessage("لديك 30 ثانية لاطفاء السيارة بالترتيب الصحيح");
                alertDialog.setIcon(R.drawable.ic_launcher);
                alertDialog.setPositiveButton("إبــــدأ !",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {

                        // timer
                        quitTask = new Runnable() {
                            @Override
                            public void run() {
                                // quitTask runs on the executor's thread, not the UI thread. That
                                // is why displayTimeoutMessage hands its dialog to runOnUiThread.
                                displayTimeoutMessage();
                                mp = MediaPlayer.create(CarOffTest.this, R.raw.wrong);
                                // Once the clip ends the player is stopped. It stays in mp until
                                // the next sound replaces it or onDestroy releases it.
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.stop();
                                    }
                                });
                                mp.start();
                            }
                        };
                        // One thread serves the single timeout. The same executor is reused by
                        // onResume and shut down in onDestroy.
                        scheduledTaskExecutor = Executors.newScheduledThreadPool(1);
                        // The 30 seconds match the limit named in the start dialog. The timeout is
                        // scheduled before timer() because timer() reads the delay from
                        // scheduleFuture, which would still be null otherwise.
                        scheduleFuture = scheduledTaskExecutor.schedule(quitTask, 30, TimeUnit.SECONDS);
                        timer();

                        // car working
                        mpCar = MediaPlayer.create(CarOffTest.this,
                                R.raw.car);
                        // Restarting on completion makes the engine sound loop until it is
                        // stopped, paused or released.
                        mpCar.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mpCar.start();
                            }
                        });
                        mpCar.start();

                        // UI background, unless a tap made before Start has set its own
                        if (step == 0) {
                            layoutCar
                                    .setBackgroundResource(R.drawable.car_handbreak_on);
                        }
                    }
                });

                // Skips the dialog when the screen is already closing, for example after the user
                // backed out during the 3-second wait. Showing a dialog on a closing activity can
                // fail.
                if (!CarOffTest.this.isFinishing()) {
                    alertDialog.show();
                }
            }
        }, 3000);

        // Clutch
        viewClutch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // correct step
                if (step == 4) {
                    // Clutch is the last control and is accepted only at step 4. Step 5 matches no
                    // handler, so any later tap on any control counts as wrong.
                    step = 5;
                    layoutCar.setBackgroundResource(R.drawable.car_0);
                    imageSteps.setImageResource(R.drawable.step5);
                    mp = MediaPlayer.create(CarOffTest.this, R.raw.correct);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                        }
                    });
                    mp.start();
                    // mpCar is null if the start dialog was never confirmed. The timeout is
                    // cancelled now, so it cannot fire before the success dialog.
                    if (mpCar != null) {
                        mpCar.stop();
                    }
                    if (scheduleFuture != null) {
                        scheduleFuture.cancel(true);
                    }

                    // The 2000 ms wait lets the correct sound play before the success dialog
                    // appears.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            displaySuccessMessage();
                        }
                    }, 2000);
                }// wrong attempt
                else {
                    // This wrong-tap branch is the same in all five handlers, so they share one
                    // tries budget. A wrong clutch tap followed by a wrong key tap fails the
                    // drill.
                    tries = tries - 1;
                    // fail test after a second wrong attempt
                    if (tries < 0) {
                        // The fail dialog is shown without the wrong sound, and step is left as it
                        // was.
                        displayFailMessage();

                    }// display user a message alerting him of his mistake, and
                    // asking him to choose a new step
                    else {
                        // The try dialog's button only closes it. The drill goes on from the same
                        // step with no spare tries left.
                        displayTryMessage();
                        mp = MediaPlayer.create(CarOffTest.this, R.raw.wrong);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                            }
                        });
                        mp.start();
                    }
                }
            }
        });

        // Break
        viewBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // correct step
                if (step == 3) {
                    // Brake is fourth and is accepted only at step 3, after the key. Each correct
                    // tap sets the background picture named for the next control in the order;
                    // here that is the clutch.
                    step = 4;
                    layoutCar
                            .setBackgroundResource(R.drawable.car_clutch_on);
                    imageSteps.setImageResource(R.drawable.step4);
                    mp = MediaPlayer.create(CarOffTest.this, R.raw.correct);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                        }
                    });
                    mp.start();
                }// wrong attempt
                else {
                    tries = tries - 1;
                    // fail test after a second wrong attempt
                    if (tries < 0) {
                        displayFailMessage();

                    }// display user a message alerting him of his mistake, and
                    // asking him to choose a new step
                    else {
                        displayTryMessage();
                        mp = MediaPlayer.create(CarOffTest.this, R.raw.wrong);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                            }
                        });
                        mp.start();
                    }
                }
            }
        });

        // Key
        viewKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // correct step
                if (step == 2) {
                    // Key is third and is accepted only at step 2.
                    step = 3;
                    layoutCar.setBackgroundResource(R.drawable.car_break_on);
                    imageSteps.setImageResource(R.drawable.step3);
                    mp = MediaPlayer.create(CarOffTest.this, R.raw.correct);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                        }
                    });
                    mp.start();
                }// wrong attempt
                else {
                    tries = tries - 1;
                    // fail test after a second wrong attempt
                    if (tries < 0) {
                        displayFailMessage();

                    }// display user a message alerting him of his mistake, and
                    // asking him to choose a new step
                    else {
                        displayTryMessage();
                        mp = MediaPlayer.create(CarOffTest.this, R.raw.wrong);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                            }
                        });
                        mp.start();
                    }
                }
            }
        });

        // Gear
        viewGear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // correct step
                if (step == 1) {
                    // Gear is second and is accepted only at step 1, right after the handbrake.
                    step = 2;
                    layoutCar.setBackgroundResource(R.drawable.car_key_on);
                    imageSteps.setImageResource(R.drawable.step2);
                    mp = MediaPlayer.create(CarOffTest.this, R.raw.correct);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                        }
                    });
                    mp.start();
                }// wrong attempt
                else {
                    tries = tries - 1;
                    // fail test after a second wrong attempt
                    if (tries < 0) {
                        displayFailMessage();

                    }// display user a message alerting him of his mistake, and
                    // asking him to choose a new step
                    else {
                        displayTryMessage();
                        mp = MediaPlayer.create(CarOffTest.this, R.raw.wrong);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                            }
                        });
                        mp.start();
                    }
                }
            }
        });

        // HandBreak
        viewHandBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // correct step
                if (step == 0) {
                    // Handbrake opens the sequence at step 0. It also works before Start is
                    // pressed, and the start dialog then keeps the background set here.
                    step = 1;
                    layoutCar.setBackgroundResource(R.drawable.car_gear_on);
                    imageSteps.setImageResource(R.drawable.step1);
                    mp = MediaPlayer.create(CarOffTest.this, R.raw.correct);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                        }
                    });
                    mp.start();
                }// wrong attempt
                else {
                    // Trace: handbrake moves step 0 to 1. Tapping key instead of gear sets tries
                    // to 0 and shows the try dialog. Gear then moves step 1 to 2, and tapping
                    // clutch next sets tries to -1 and shows the fail dialog.
                    tries = tries - 1;
                    // fail test after a second wrong attempt
                    if (tries < 0) {
                        displayFailMessage();

                    }// display user a message alerting him of his mistake, and
                    // asking him to choose a new step
                    else {
                        displayTryMessage();
                        mp = MediaPlayer.create(CarOffTest.this, R.raw.wrong);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                            }
                        });
                        mp.start();
                    }
                }
            }
        });

    }

    // ********************************
    // timer
    public void timer() {
        // getDelay converts the remaining time to whole seconds by truncation, so right after the
        // 30-second schedule it usually reads 29. Reading the future on each tick ties the display
        // to the real timeout rather than to a separate count, which keeps it right after onResume
        // reschedules.
        second = (int) scheduleFuture.getDelay(TimeUnit.SECONDS);
        textTime.setText("الوقت المتبقي: " + second + " ثانية");
        // timer() is only called on the UI thread: by the Start button, its own tick and onResume.
        // Each new Handler therefore binds to the main looper.
        timerHandler = new Handler();

        timerRunnable = new Runnable() {

            @Override
            public void run() {
                // second holds the value read by the call that posted this tick. When it was 1,
                // this tick calls timer(), which reads and shows 0. The tick posted by that call
                // then finds 0 and ends the chain.
                if (second > 0 && finished == false) {
                    timer();
                }
            }
        };

        timerHandler.postDelayed(timerRunnable, 1000);

    }

    public void displayTimeoutMessage() {
        // Called from quitTask while the future is still running. Cancelling it here marks it
        // done, so a later onPause finds nothing to hold.
        scheduleFuture.cancel(true);
        // This method runs on the executor thread, so the dialog is built on the UI thread
        // instead.
        CarOffTest.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        CarOffTest.this);
                alertDialog.setMessage("للأسف لقد انتهت ال30 ثانية لاطفاء السيارة");
                alertDialog.setIcon(R.drawable.ic_launcher);
                alertDialog.setPositiveButton("الى القائمة الرئيسية",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        gotoMainScreen();
                    }
                });

                if (!CarOffTest.this.isFinishing()) {
                    alertDialog.show();
                }
            }
        });

    }

    public void displayFailMessage() {
        // the timer is only scheduled once the start dialog is confirmed
        if (scheduleFuture != null) {
            scheduleFuture.cancel(true);
        }
        // Called from tap handlers on the UI thread, so runOnUiThread runs the block straight
        // away.
        CarOffTest.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        CarOffTest.this);
                alertDialog
                        .setMessage("للأسف لم تتمكن من إطفاء السيارة بالتريتيب الصحيح !");
                alertDialog.setIcon(R.drawable.ic_launcher);
                alertDialog.setPositiveButton("الى القائمة الرئيسية",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        gotoMainScreen();
                    }
                });
                if (!CarOffTest.this.isFinishing()) {
                    alertDialog.show();
                }
            }
        });

    }

    public void displayTryMessage() {
        // Only informs the user; the empty button handler just lets the dialog close.
        CarOffTest.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        CarOffTest.this);
                // Setting Dialog Message
                alertDialog.setMessage("تبقى لديك محاولة واحدة");
                // Setting Icon to Dialog
                alertDialog.setIcon(R.drawable.ic_launcher);
                // Setting Positive Button
                alertDialog.setPositiveButton("حسنا",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                    }
                });
                if (!CarOffTest.this.isFinishing()) {
                    alertDialog.show();
                }
            }
        });
    }

    public void displaySuccessMessage() {
        // the timer is only scheduled once the start dialog is confirmed
        if (scheduleFuture != null) {
            // The clutch handler has already cancelled the timeout 2 s earlier, so this second
            // cancel has no further effect.
            scheduleFuture.cancel(true);
        }

        CarOffTest.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        CarOffTest.this);
                alertDialog.setMessage("تهانينا ! لقد قمت بإطفاء السيارة بالطريقة الصحيحة");
                alertDialog.setIcon(R.drawable.ic_launcher);
                alertDialog.setPositiveButton("الى القائمة الرئيسية",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        gotoMainScreen();
                    }
                });
                if (!CarOffTest.this.isFinishing()) {
                    alertDialog.show();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancelling here means the onPause that follows finds the timeout already cancelled. It
        // then holds nothing, and onResume does not restart the timeout or the countdown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mp != null) {
                mp.pause();
            }
            if (mpCar != null) {
                mpCar.pause();
            }
            if (scheduleFuture != null) {
                scheduleFuture.cancel(true);
            }

        }
        // Every key, back included, still goes on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses the sounds, which onDestroy releases, then replaces this screen with MainScreen.
     */
    public void gotoMainScreen() {
        if (mp != null) {
            mp.pause();
        }
        if (mpCar != null) {
            mpCar.pause();
        }

        Intent i = new Intent(CarOffTest.this, MainScreen.class);
        startActivity(i);
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        // finish() removes this screen, so back from MainScreen does not return to the finished
        // drill. onDestroy then releases the paused sounds.
        finish();
    }

    /**
     * Leaving the screen pauses the engine sound and holds the timeout and its countdown;
     * onResume starts again what was held.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing engine sound is marked. A sound already stopped by the clutch, or paused
        // by back or gotoMainScreen, is not restarted on resume.
        if (mpCar != null && mpCar.isPlaying()) {
            mpCar.pause();
            carPaused = true;
        }
        // cancel(false) succeeds only while the timeout is still pending. It returns false once
        // the timeout has run or been cancelled by back, failure or success, and then neither the
        // time nor the countdown is held. Leaving 12.4 s before the timeout stores about 12400 in
        // timeLeft. timerHandler is set here because timer() runs right after every schedule.
        if (scheduleFuture != null && scheduleFuture.cancel(false)) {
            timeLeft = scheduleFuture.getDelay(TimeUnit.MILLISECONDS);
            timerHandler.removeCallbacks(timerRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (carPaused) {
            carPaused = false;
            // carPaused is set only when mpCar was non-null, so mpCar exists here.
            mpCar.start();
        }
        if (timeLeft >= 0) {
            // The executor exists whenever timeLeft is set, because timeLeft comes from a future
            // it scheduled. The new future replaces the cancelled one, and timer() reads from it.
            // With 12400 ms held, the timeout fires 12.4 s later and the countdown shows 12.
            scheduleFuture = scheduledTaskExecutor.schedule(quitTask, timeLeft, TimeUnit.MILLISECONDS);
            // Resetting to -1 stops a later onResume without a matching hold from scheduling a
            // second timeout.
            timeLeft = -1;
            timer();
        }
    }

    /**
     * Releases the sounds and ends the timeout's thread, so neither outlives the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the newest feedback player is still referenced in mp, so only that one is released
        // here.
        if (mp != null) {
            mp.release();
        }
        if (mpCar != null) {
            mpCar.release();
        }
        // The executor stays null when Start was never pressed.
        if (scheduledTaskExecutor != null) {
            scheduledTaskExecutor.shutdownNow();
        }
    }
}
