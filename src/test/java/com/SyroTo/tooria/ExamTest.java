/*
 * Robolectric tests for the timed 30-question exam, its results screen and the question database
 * behind them. startExam opens a model through the "type" and "num" extras and presses Start.
 * choose picks a right or a wrong answer by comparing each option's text with the current
 * question's a1Correct. After the thirtieth Next the exam starts ResultActivity, and the tests
 * open that intent to check the score, the time and the list of wrong answers. Frames run only
 * when a test moves the looper clock, which clickPositive does by 100 ms.
 */
package com.SyroTo.tooria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    /**
     * The exam and result screens set new layout params before every frame, which asks for
     * another frame; the host runs frames at once unless paused, so it would never go idle.
     */
    @Before
    public void runFramesOnlyWhenTheClockMoves() {
        ShadowChoreographer.setPaused(true);
    }

    /** Opens heavy model 2 as BeforeMultiTest does, and presses Start. */
    private static TestActivity startExam() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("type", "h").putExtra("num", 2);
        // The start dialog is shown during setup, so it is the latest dialog when clickPositive
        // runs.
        TestActivity exam = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        clickPositive();
        return exam;
    }

    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A frame must pass before the dialog's click message gets through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // activity that was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the right answer, or a wrong one, and checks that it is highlighted. */
    private static void choose(TestActivity exam, boolean right) {
        // Options are matched by their text against the correct answer; if no option fits the
        // wanted case, nothing is tapped and nothing is checked.
        String correct = exam.questions.get(exam.currentQuestionIndex).a1Correct;
        for (TextView text : new TextView[] {exam.textA1, exam.textA2, exam.textA3, exam.textA4}) {
            if (text.getText().toString().equals(correct) == right) {
                ((View) text.getParent()).performClick();
                // A chosen option's text turns blue.
                assertEquals(Color.BLUE, text.getCurrentTextColor());
                return;
            }
        }
    }

    private static String text(LinearLayout list, int entry) {
        // Each entry is a LinearLayout whose first child is its heading text.
        return ((TextView) ((LinearLayout) list.getChildAt(entry)).getChildAt(0)).getText().toString();
    }

    @Test
    public void examGradesEveryAnswerAndTheResultsListTheWrongOnes() {
        TestActivity exam = startExam();
        assertEquals("نموذج الشحن 2", exam.textType.getText().toString());
        // The 30-minute timeout has just begun, and getDelay truncates, so 1799-odd seconds read
        // as 29 minutes.
        assertEquals(29, exam.scheduleFuture.getDelay(TimeUnit.MINUTES));
        assertEquals("الوقت المتبقي:29 دقيقة و59 ثانية", exam.textTime.getText().toString());
        for (int q = 0; q < 30; q++) {
            QuestionEntity question = exam.questions.get(q);
            assertEquals("السؤال " + (q + 1) + " من 30", exam.textCurrentQ.getText().toString());
            assertTrue(exam.textQ.getText().toString().endsWith(" - شحن 2"));
            // The picture frame is shown only for questions that have an image.
            assertEquals(question.image != null ? View.VISIBLE : View.GONE,
                    exam.questionImageFrame.getVisibility());
            // Questions at indices 4 and 29, numbered 5 and 30, are answered wrong, and the other
            // 28 are answered right.
            choose(exam, q != 4 && q != 29);
            exam.imageNext.performClick();
        }
        Intent results = shadowOf(exam).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), results.getComponent().getClassName());

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, results).setup().get();
        // 28 of 30 gives 93.333...%, shown with two decimals as 93.33.
        assertEquals("قمت بالإجابة على 28 سؤال صحيح من أصل 30 سؤال بنسبة 93.33%",
                result.textStatus.getText().toString());
        assertEquals(2, result.listQuestions.getChildCount());
        // Wrong answers are listed by their 1-based number, so index 4 appears as 5.
        assertTrue(text(result.listQuestions, 0).startsWith("سؤال رقم 5 : "));
        assertTrue(text(result.listQuestions, 1).startsWith("سؤال رقم 30 : "));
    }

    @Test
    public void nextWithNothingChosenWarnsAndStaysAndExitReturnsToTheMenu() {
        TestActivity exam = startExam();
        // With no answer chosen, Next only shows a toast and stays on question 1.
        exam.imageNext.performClick();
        assertEquals("عليك اختيار اجابة !", ShadowToast.getTextOfLatestToast());
        assertEquals("السؤال 1 من 30", exam.textCurrentQ.getText().toString());

        exam.textExit.performClick();
        assertEquals(MainScreen.class.getName(), started(exam));
        assertTrue(exam.isFinishing());
        // Exiting also removes the pending timer callback and shuts down the executor that holds
        // the timeout.
        assertFalse(exam.timerHandler.hasCallbacks(exam.timerRunnable));
        assertTrue(exam.scheduledTaskExecutor.isShutdown());
    }

    @Test
    public void anExamWhoseStartDialogWasDismissedStillOpensItsResults() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("type", "p").putExtra("num", 1);
        TestActivity exam = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        // Dismissing the start dialog with back, without pressing Start, still lets the exam be
        // answered.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        for (int q = 0; q < 30; q++) {
            // The first option is tapped every time, whichever answer is right.
            exam.frameA1.performClick();
            exam.imageNext.performClick();
        }
        Intent results = shadowOf(exam).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), results.getComponent().getClassName());
        // The results receive 1800 seconds as their time, which is all 30 minutes.
        assertEquals(1800L, results.getLongExtra("time", 0));
    }

    @Test
    public void timeoutDialogOpensTheResults() {
        TestActivity exam = startExam();
        // Running the timeout task directly shows its dialog, and pressing that dialog's button
        // opens the results.
        exam.quitTask.run();
        clickPositive();
        assertEquals(ResultActivity.class.getName(), started(exam));
    }

    @Test
    public void resultsShowTimeScoreAndEachWrongAnswerWithItsPicture() {
        // Private model 1, question 1 (NO 1) has a picture; the time left is 600 of 1800 seconds.
        List<List<String>> wrong = new ArrayList<List<String>>();
        // The fields are the shown number 7, the question text, the chosen answer, the correct
        // answer, and then the NO used to find the question's picture.
        wrong.add(new ArrayList<String>(Arrays.asList("7", "question", "chosen", "correct", "1")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("type", "p").putExtra("num", 1).putExtra("time", 600L)
                .putExtra("wrongQuestions", new SerializedList(wrong));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();

        // The time taken is 1800 - 600 = 1200 seconds, shown as 20 minutes and 0 seconds.
        assertEquals("الوقت : 20 دقيقة 0 ثانية", result.textTime.getText().toString());
        // One wrong entry leaves 29 of 30 right, and 96.666...% is rounded to 96.67.
        assertEquals("قمت بالإجابة على 29 سؤال صحيح من أصل 30 سؤال بنسبة 96.67%",
                result.textStatus.getText().toString());
        LinearLayout entry = (LinearLayout) result.listQuestions.getChildAt(0);
        assertEquals("سؤال رقم 7 : question", text(result.listQuestions, 0));
        // The entry's child 0 is the heading, child 1 a frame holding the one picture, child 3 the
        // chosen answer and child 5 the correct one.
        assertEquals(1, ((FrameLayout) entry.getChildAt(1)).getChildCount());
        assertEquals("chosen", ((TextView) entry.getChildAt(3)).getText().toString());
        assertEquals("correct", ((TextView) entry.getChildAt(5)).getText().toString());

        // The back image returns to MainScreen.
        result.imageBack.performClick();
        assertEquals(MainScreen.class.getName(), started(result));
    }

    @Test
    public void databaseIsCopiedOnFirstRunAndQueriedByModel() throws Exception {
        QuestionDBHelper helper = new QuestionDBHelper(RuntimeEnvironment.getApplication());
        // On a fresh Robolectric application the database has not been copied yet.
        assertFalse(helper.checkDataBase());
        // createDataBase copies the bundled database so that openDataBase can then open it.
        helper.createDataBase();
        assertTrue(helper.checkDataBase());
        helper.openDataBase();

        // Model 9 of type "p" has 30 rows, and column 1 holds the question text ending in its
        // model label.
        List<List<String>> rows = helper.getQuestionsFrom("p", 9);
        assertEquals(30, rows.size());
        assertTrue(rows.get(0).get(1).endsWith(" - خصوصي 9"));
        assertEquals(30, helper.getQuestionEntitiesFrom("p", 9).size());

        // For a model with no rows, getQuestionsFrom gives null but getQuestionEntitiesFrom gives
        // an empty list, so callers must handle both.
        assertNull(helper.getQuestionsFrom("o", 2));
        assertTrue(helper.getQuestionEntitiesFrom("o", 2).isEmpty());
        helper.close();
    }
}
