/*
 * Robolectric tests for the two car practices, the one that starts the car and the one that stops
 * it, run on a main looper whose clock moves only when a test idles it. start builds a practice,
 * advances three seconds so its delayed start dialog appears, and presses Start. tapInOrder then
 * taps the controls, checks each step picture and advances two seconds for the closing dialog, and
 * endsInTheMenu presses that dialog's button and checks the return to MainScreen. The other tests
 * cover wrong taps, the timeout task, leaving or playing before Start, and pausing in the middle
 * of a practice.
 */
package com.SyroTo.tooria;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CarPracticeTest {

    /** The host's part: MediaPlayer.create gives null for media that Robolectric is not told of. */
    @Before
    public void describeTheSounds() {
        // Every media source reports a 100 ms duration and a zero preparation delay, so players
        // for the practice sounds can be created and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Opens a practice as BeforeDriveTest does, waits for its start dialog and presses Start. */
    private static <T extends Activity> T start(Class<T> practice) {
        // setup() drives the activity through create, start and resume, so its views and its
        // pending start dialog are in place.
        T activity = Robolectric.buildActivity(practice).setup().get();
        // Only messages due within these three seconds of looper time run, and the start dialog is
        // among them.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        pressDialogButton();
        return activity;
    }

    private static void pressDialogButton() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() runs only what is already due and does not move the clock, so delayed tasks such
        // as the 30-second timeout stay pending.
        shadowOf(getMainLooper()).idle();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static int shownFrom(Drawable drawable) {
        // Drawables are compared by the resource id they were loaded from, because a drawable
        // object can't be matched against an R.drawable id directly.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void endsInTheMenu(Activity practice) {
        pressDialogButton();
        // Every closing dialog's button leads back to MainScreen and finishes the practice;
        // getNextStartedActivity also removes that intent from the shadow's queue.
        assertEquals(MainScreen.class.getName(),
                shadowOf(practice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(practice.isFinishing());
    }

    /** Taps the controls in the given order, each showing its step, and expects the success dialog. */
    private static void tapInOrder(Activity practice, ImageView imageSteps, View... controls) {
        // The i-th tap must show the (i + 1)-th step picture, so the third control, at index 2,
        // shows step3; more than five controls would run past this array.
        int[] steps = {R.drawable.step1, R.drawable.step2, R.drawable.step3, R.drawable.step4,
                R.drawable.step5};
        for (int i = 0; i < controls.length; i++) {
            controls[i].performClick();
            assertEquals(steps[i], shownFrom(imageSteps.getDrawable()));
        }
        // The closing dialog appears only after the clock moves, so it is awaited after the last
        // tap instead of being checked at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the opening word of the message is matched, not its whole text.
        assertTrue(dialogMessage().startsWith("تهانينا"));
        endsInTheMenu(practice);
    }

    @Test
    public void eachPracticeDoneInOrderEndsInSuccess() {
        CarOnTest on = start(CarOnTest.class);
        assertTrue(on.textTime.getText().toString().startsWith("الوقت المتبقي: "));
        assertEquals(R.drawable.car_0, shownFrom(on.layoutCar.getBackground()));
        // The starting order is clutch, brake, key, gear, then handbrake.
        tapInOrder(on, on.imageSteps, on.viewClutch, on.viewBreak, on.viewKey, on.viewGear,
                on.viewHandBreak);

        CarOffTest off = start(CarOffTest.class);
        // The stopping practice begins with the engine sound already playing and the handbrake-on
        // picture shown.
        assertTrue(off.mpCar.isPlaying());
        assertEquals(R.drawable.car_handbreak_on, shownFrom(off.layoutCar.getBackground()));
        // Stopping reverses the starting order, with the handbrake first and the clutch last.
        tapInOrder(off, off.imageSteps, off.viewHandBreak, off.viewGear, off.viewKey, off.viewBreak,
                off.viewClutch);
    }

    @Test
    public void aSecondWrongTapFailsThePractice() {
        CarOnTest on = start(CarOnTest.class);
        // Tapping the key before the clutch is a first wrong tap, which only warns; the second
        // wrong tap, the gear, fails the practice.
        on.viewKey.performClick();
        assertEquals("تبقى لديك محاولة واحدة", dialogMessage());
        pressDialogButton();
        on.viewGear.performClick();
        assertTrue(dialogMessage().startsWith("للأسف لم تتمكن من تشغيل"));
        endsInTheMenu(on);

        CarOffTest off = start(CarOffTest.class);
        off.viewClutch.performClick();
        assertEquals("تبقى لديك محاولة واحدة", dialogMessage());
        pressDialogButton();
        off.viewHandBreak.performClick();
        // A right tap between two wrong ones still advances to the first step, and it does not
        // clear the earlier wrong tap.
        assertEquals(R.drawable.step1, shownFrom(off.imageSteps.getDrawable()));
        off.viewKey.performClick();
        assertTrue(dialogMessage().startsWith("للأسف لم تتمكن من إطفاء"));
        endsInTheMenu(off);
    }

    @Test
    public void theQuitTaskShowsTheTimeoutDialog() {
        CarOnTest on = start(CarOnTest.class);
        // Running the task directly shows its timeout dialog without advancing the clock thirty
        // seconds.
        on.quitTask.run();
        assertTrue(dialogMessage().contains("انتهت ال30 ثانية لتشغيل"));
        endsInTheMenu(on);

        CarOffTest off = start(CarOffTest.class);
        off.quitTask.run();
        assertTrue(dialogMessage().contains("انتهت ال30 ثانية لاطفاء"));
        endsInTheMenu(off);
        // Leaving the stopping practice after a timeout also stops its engine sound.
        assertFalse(off.mpCar.isPlaying());
    }

    @Test
    public void practicesLeftOrEndedBeforeStartIsPressed() {
        CarOnTest left = Robolectric.buildActivity(CarOnTest.class).setup().get();
        // A back press needs both its down and its up event before the activity finishes.
        left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(left.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Because the practice finished before the three seconds passed, its start dialog never
        // shows.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        CarOnTest failed = Robolectric.buildActivity(CarOnTest.class).setup().get();
        // Taps count even before Start is pressed, so two wrong taps fail the practice while the
        // start dialog is still pending.
        failed.viewKey.performClick();
        failed.viewGear.performClick();
        assertTrue(dialogMessage().startsWith("للأسف لم تتمكن من تشغيل"));
        endsInTheMenu(failed);

        CarOnTest on = Robolectric.buildActivity(CarOnTest.class).setup().get();
        // Both practices can also be completed in full without pressing Start.
        tapInOrder(on, on.imageSteps, on.viewClutch, on.viewBreak, on.viewKey, on.viewGear,
                on.viewHandBreak);
        CarOffTest off = Robolectric.buildActivity(CarOffTest.class).setup().get();
        tapInOrder(off, off.imageSteps, off.viewHandBreak, off.viewGear, off.viewKey, off.viewBreak,
                off.viewClutch);
    }

    /** Home or another app during a practice holds its timeout, and the car-off engine sound. */
    @Test
    public void aPausedPracticeHoldsItsTimeoutAndEngineUntilResumed() {
        ActivityController<CarOnTest> on = Robolectric.buildActivity(CarOnTest.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        pressDialogButton();
        // Pausing cancels the pending timeout, and resuming schedules a fresh one with more than
        // 25 seconds still to run.
        on.pause();
        assertTrue(on.get().scheduleFuture.isCancelled());
        on.resume();
        assertTrue(on.get().scheduleFuture.getDelay(TimeUnit.SECONDS) > 25);

        ActivityController<CarOffTest> off = Robolectric.buildActivity(CarOffTest.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        pressDialogButton();
        off.pause();
        // The stopping practice also silences its engine on pause and plays it again on resume.
        assertFalse(off.get().mpCar.isPlaying());
        assertTrue(off.get().scheduleFuture.isCancelled());
        off.resume();
        assertTrue(off.get().mpCar.isPlaying());
        assertTrue(off.get().scheduleFuture.getDelay(TimeUnit.SECONDS) > 25);
    }
}
