/*
 * Runs a timed multiple-choice exam. onCreate reads the exam type and number from the intent,
 * loads that exam's questions from the question database and shuffles them, then waits for the
 * start dialog before showing anything. Confirming that dialog shows the first question, schedules
 * a one-shot quit task thirty minutes out and starts a once-a-second clock that reads the time
 * left from that task's delay. Each answer frame records its text as the selection, and the next
 * button grades that text against the question's correct answer, stores misses in wrongQuestions
 * and advances. The results screen opens after the last question or after the timeout dialog, and
 * receives the misses and the time left.
 */
package com.SyroTo.tooria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TestActivity extends Activity{
	QuestionDBHelper qDBHelper;
	RelativeLayout container;
	FrameLayout frameA1,frameA2,frameA3,frameA4,questionImageFrame;
	TextView textQ,textType,textCurrentQ,textTime,textExit,textA1,textA2,textA3,textA4;
	ImageView imageNext,questionImage;
	ImageView imageCircle1,imageCircle2,imageCircle3,imageCircle4;
	View frameQuestionNoImage;
	/**
	 * Defaults that are replaced only when the launching intent carries extras; the title switch
	 * below handles the types "p", "o" and "h".
	 */
	String examType="p";
	int examNo=1;
	/**
	 * Zero-based position in questions; the header shows it plus one.
	 */
	int currentQuestionIndex=0;
	int selectedAnswer=1;
	/**
	 * Holds the text of the tapped answer, not its position, because the answers are reshuffled
	 * for each question; grading compares this text with a1Correct.
	 */
	String selectedAnswerString="";
	/**
	 * Number of questions drawn by shuffleQuestions; the next button treats index questionCount-1
	 * as the last question.
	 */
	int questionCount=30;
	/**
	 * Blocks the next button until an answer is tapped, and is cleared after each advance.
	 */
	boolean hasSelected=false;

	List<QuestionEntity> questions;
	/**
	 * One entry per missed question, each made of five strings: question number, question text,
	 * chosen answer, correct answer and id.
	 */
	List<List<String>> wrongQuestions;
	int minute=0;
	int second=0;
	/**
	 * Set only when the start dialog is confirmed and null until then; onDestroy and
	 * gotoResultActivity both check for this.
	 */
	ScheduledFuture scheduleFuture;
	ScheduledExecutorService scheduledTaskExecutor;
	Runnable quitTask;
	Handler timerHandler;
	Runnable timerRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_test);

		container= findViewById(R.id.container);
		textQ= findViewById(R.id.textQ);
		textCurrentQ= findViewById(R.id.textCurrentQ);
		textType= findViewById(R.id.textType);
		textTime= findViewById(R.id.textTime);
		textExit= findViewById(R.id.textExit);

		frameA1=findViewById(R.id.frameA1);
		frameA2=findViewById(R.id.frameA2);
		frameA3=findViewById(R.id.frameA3);
		frameA4=findViewById(R.id.frameA4);
		
		imageCircle1=findViewById(R.id.imageC1);
		imageCircle2=findViewById(R.id.imageC2);
		imageCircle3=findViewById(R.id.imageC3);
		imageCircle4=findViewById(R.id.imageC4);

		textA1=findViewById(R.id.textA1);
		textA2=findViewById(R.id.textA2);
		textA3=findViewById(R.id.textA3);
		textA4=findViewById(R.id.textA4);
		
		imageNext=findViewById(R.id.imageNext);
		questionImage=findViewById(R.id.image);
		questionImageFrame=findViewById(R.id.frameQuesionImage);
		frameQuestionNoImage=findViewById(R.id.frameQuesionNoImage);
		wrongQuestions=new ArrayList<List<String>>();

		if(getIntent().getExtras()!=null){
			Bundle b=getIntent().getExtras();
			examType=b.getString("type");
			examNo=b.getInt("num");
		}
		// Sets the header title from the type; any other type leaves the title unchanged.
		switch(examType){
		case "p":
			textType.setText("نموذج الخصوصي "+examNo);
			break;
		case "o":
			textType.setText("نموذج العمومي "+examNo);
			break;
		case "h":
			textType.setText("نموذج الشحن "+examNo);
			break;	
		}
		qDBHelper=new QuestionDBHelper(this);
		// createDataBase runs before openDataBase, and the query below needs the database open.
		try {
			qDBHelper.createDataBase();
			qDBHelper.openDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		questions=qDBHelper.getQuestionEntitiesFrom(examType,examNo);
		qDBHelper.close();
		// The shuffled list is the order in which the questions are asked, indexed by
		// currentQuestionIndex.
		questions=shuffleQuestions(questions);
		
		ViewTreeObserver vto = container.getViewTreeObserver();
		// Runs before every draw and resizes everything from the measured container. For example,
		// at a height of 1000 px and a width of 600 px, the question text is 40 px and the answers
		// are 30 px with a 60 px right margin. The circles become 30 by 30 px with a 15 px top
		// margin, the answer frames get a 30 px right margin, and the next image is 200 px tall.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int height=container.getMeasuredHeight();
				int width=container.getMeasuredWidth();
				
				textQ.setTextSize(TypedValue.COMPLEX_UNIT_PX, .04f*height);
				
				textA1.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*.03f);
				textA2.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*.03f);
				textA3.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*.03f);
				textA4.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*.03f);
				
				// One params object copied from the first answer is shared by all four answers, so
				// they always get the same margin and gravity.
				FrameLayout.LayoutParams param=new FrameLayout.LayoutParams(textA1.getLayoutParams());
				param.rightMargin=(int)(.1*width);
				param.gravity=Gravity.RIGHT;
				
				textA1.setLayoutParams(param);
				textA2.setLayoutParams(param);
				textA3.setLayoutParams(param);
				textA4.setLayoutParams(param);

				FrameLayout.LayoutParams paramC=new FrameLayout.LayoutParams(imageCircle1.getLayoutParams());
				paramC.width=(int)(.03*height);
				paramC.height=(int)(.03*height);
				paramC.topMargin=((int)(.03*height))/2;
				paramC.gravity=Gravity.RIGHT;
				
				imageCircle1.setLayoutParams(paramC);
				imageCircle2.setLayoutParams(paramC);
				imageCircle3.setLayoutParams(paramC);
				imageCircle4.setLayoutParams(paramC);

				
				LinearLayout.LayoutParams paramA=new LinearLayout.LayoutParams(frameA1.getLayoutParams());
				paramA.rightMargin=(int)(.05*width);
				paramA.gravity=Gravity.RIGHT;
				
				frameA1.setLayoutParams(paramA);
				frameA2.setLayoutParams(paramA);
				frameA3.setLayoutParams(paramA);
				frameA4.setLayoutParams(paramA);

				RelativeLayout.LayoutParams paramN=new RelativeLayout.LayoutParams(imageNext.getLayoutParams());
				paramN.height=(int)(.2*height);
				paramN.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imageNext.setLayoutParams(paramN);

				// Returning true lets the pending draw go ahead with the new sizes.
				return true;
			}
		});
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage("لديك 30 دقيقة لانهاء النموذج! حظا موفق\u0640\u0640اً ");
		alertDialog.setIcon(R.drawable.ic_launcher);		
		// Nothing starts until this button is tapped: the first question, the quit task and the
		// clock are all set up here, so the thirty minutes count from the tap.
		alertDialog.setPositiveButton("إب\u0640\u0640دأ !",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				displayNextQuestion();
				quitTask =new Runnable() {

					@Override
					public void run() {
						displayTimeoutMessage();
					}
				};
				// A single-thread scheduler runs quitTask once after 30 minutes; its future also
				// feeds the on-screen clock and the time passed to the results.
				scheduledTaskExecutor= Executors.newScheduledThreadPool(1);
				scheduleFuture=scheduledTaskExecutor.schedule(quitTask, 30, TimeUnit.MINUTES);
				
				
				// Must follow the schedule call, because timer reads scheduleFuture's delay.
				timer();				
			}
		});
		alertDialog.show();		
		

//SET CLICK ACTIONS		
		
		frameA1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets all four answers to black with an empty circle, then marks only this one
				// blue; the other three frames repeat this pattern for their own answer.
				textA1.setTextColor(Color.BLACK);
				textA2.setTextColor(Color.BLACK);
				textA3.setTextColor(Color.BLACK);
				textA4.setTextColor(Color.BLACK);

				imageCircle1.setImageResource(R.drawable.c);
				imageCircle2.setImageResource(R.drawable.c);
				imageCircle3.setImageResource(R.drawable.c);
				imageCircle4.setImageResource(R.drawable.c);
				
				textA1.setTextColor(Color.BLUE);
				imageCircle1.setImageResource(R.drawable.c_blue);

				selectedAnswer=1;
				selectedAnswerString=textA1.getText().toString();
				hasSelected=true;
			}
		});
		
frameA2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textA1.setTextColor(Color.BLACK);
				textA2.setTextColor(Color.BLACK);
				textA3.setTextColor(Color.BLACK);
				textA4.setTextColor(Color.BLACK);

				imageCircle1.setImageResource(R.drawable.c);
				imageCircle2.setImageResource(R.drawable.c);
				imageCircle3.setImageResource(R.drawable.c);
				imageCircle4.setImageResource(R.drawable.c);
				
				textA2.setTextColor(Color.BLUE);
				imageCircle2.setImageResource(R.drawable.c_blue);

				selectedAnswer=2;
				selectedAnswerString=textA2.getText().toString();
				hasSelected=true;
			}
		});
		
frameA3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textA1.setTextColor(Color.BLACK);
				textA2.setTextColor(Color.BLACK);
				textA3.setTextColor(Color.BLACK);
				textA4.setTextColor(Color.BLACK);

				imageCircle1.setImageResource(R.drawable.c);
				imageCircle2.setImageResource(R.drawable.c);
				imageCircle3.setImageResource(R.drawable.c);
				imageCircle4.setImageResource(R.drawable.c);
				
				textA3.setTextColor(Color.BLUE);
				imageCircle3.setImageResource(R.drawable.c_blue);

				selectedAnswer=3;
				selectedAnswerString=textA3.getText().toString();
				hasSelected=true;
			}
		});
		
frameA4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textA1.setTextColor(Color.BLACK);
				textA2.setTextColor(Color.BLACK);
				textA3.setTextColor(Color.BLACK);
				textA4.setTextColor(Color.BLACK);

				imageCircle1.setImageResource(R.drawable.c);
				imageCircle2.setImageResource(R.drawable.c);
				imageCircle3.setImageResource(R.drawable.c);
				imageCircle4.setImageResource(R.drawable.c);
				
				textA4.setTextColor(Color.BLUE);
				imageCircle4.setImageResource(R.drawable.c_blue);
				
				selectedAnswer=4;
				selectedAnswerString=textA4.getText().toString();
				hasSelected=true;
			}
		});


//Next Button
		imageNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!hasSelected){
					Toast.makeText(getApplicationContext(), "عليك اختيار اجابة !", Toast.LENGTH_SHORT).show();
				}else{
					
					// Grading is by text because displayNextQuestion shuffled the answers, so the
					// tapped position says nothing about correctness.
					String trueAns=questions.get(currentQuestionIndex).a1Correct;
					if(!(selectedAnswerString.compareTo(trueAns)==0)){
						List<String> temp=new LinkedList<String>();
						// Stored one-based to match the question number shown in the header.
						temp.add(String.valueOf(currentQuestionIndex+1));
						temp.add(questions.get(currentQuestionIndex).question);
						temp.add(selectedAnswerString);
						temp.add(questions.get(currentQuestionIndex).a1Correct);
						temp.add(String.valueOf(questions.get(currentQuestionIndex).id));
						wrongQuestions.add(temp);
					}
					// The last answer is graded like the others, then the results open.
					if(currentQuestionIndex==(questionCount-1)){
						gotoResultActivity();
					}else{
						// Clears the blue mark before the next question is drawn; hasSelected is
						// reset after the display, so a new tap is required.
						textA1.setTextColor(Color.BLACK);
						textA2.setTextColor(Color.BLACK);
						textA3.setTextColor(Color.BLACK);
						textA4.setTextColor(Color.BLACK);

						imageCircle1.setImageResource(R.drawable.c);
						imageCircle2.setImageResource(R.drawable.c);
						imageCircle3.setImageResource(R.drawable.c);
						imageCircle4.setImageResource(R.drawable.c);
						
						currentQuestionIndex++;
						displayNextQuestion();
						hasSelected=false;
					}
				}
			}
		});
		
		textExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(TestActivity.this, MainScreen.class);
				startActivity(i);
				overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
				// Ends the exam without opening the results; finishThis also stops the clock and
				// the quit task.
				finishThis();
			}
		});
		
	}
	/**
	 * Computes the remaining time from the delay of the 30-minute quit task and reposts itself
	 * every 1000 ms on the handler, until onDestroy removes it. At start the delay is about
	 * 1799 s: minute = 1799/60 = 29 and second = 1799%60 = 59.
	 */
	public void timer(){
		long secondsLeft=scheduleFuture.getDelay(TimeUnit.SECONDS);
		minute=(int)(secondsLeft/60);
		second=(int)(secondsLeft%60);
		textTime.setText("الوقت المتبقي:"+minute+" دقيقة و"+second+" ثانية");
		// A new handler and runnable are made on every tick, and only the latest runnable is still
		// pending, which is the one onDestroy removes.
		timerHandler = new Handler();
	    timerRunnable = new Runnable() {
			@Override
			public void run() {
				timer();
			}
			};
			timerHandler.postDelayed(timerRunnable, 1000);
	}
	/**
	 * Shows the question at currentQuestionIndex with its four answers in a fresh random order on
	 * each call. When the question has image bytes, they are decoded into the image frame and the
	 * text-only frame is hidden; otherwise the reverse happens.
	 */
	public void displayNextQuestion(){
		textCurrentQ.setText("السؤال "+String.valueOf(currentQuestionIndex+1)+" من 30");
		textQ.setText(questions.get(currentQuestionIndex).question);
		List<String> answers=new ArrayList<String>();
		answers.add(questions.get(currentQuestionIndex).a1Correct);
		answers.add(questions.get(currentQuestionIndex).a2);
		answers.add(questions.get(currentQuestionIndex).a3);
		answers.add(questions.get(currentQuestionIndex).a4);
		answers=shuffleAnswers(answers);
		textA1.setText(answers.get(0));
		textA2.setText(answers.get(1));
		textA3.setText(answers.get(2));
		textA4.setText(answers.get(3));
		if(questions.get(currentQuestionIndex).image!=null){
			frameQuestionNoImage.setVisibility(View.GONE);
			questionImageFrame.setVisibility(View.VISIBLE);
			byte[] img=questions.get(currentQuestionIndex).image;
			Bitmap btm=BitmapFactory.decodeByteArray(img, 0, img.length);
			questionImage.setImageBitmap(btm);
		}else{
			frameQuestionNoImage.setVisibility(View.VISIBLE);
			questionImageFrame.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Draws up to questionCount entries without repeats: each step picks an index below bound,
	 * moves that entry from oldList to the result and lowers bound by one. With exactly 30
	 * entries, bound always equals the remaining size, so every draw hits and the result is a full
	 * permutation. A draw at or above the remaining size adds nothing, and oldList loses each
	 * entry that is picked.
	 */
	public List<QuestionEntity> shuffleQuestions(List<QuestionEntity> oldList){
		List<QuestionEntity> newList=new ArrayList<QuestionEntity>();
		int bound=questionCount;
		Random rand=new Random();
		int num;
		for(int i=0;i<questionCount;i++){
			num=rand.nextInt(bound);
			if(num<oldList.size()){
				newList.add(oldList.get(num));
				oldList.remove(num);
			}
			bound--;
		}
		return newList;
	}
	/**
	 * Uses the same draw-and-remove scheme, fixed at four. For example, a first draw of 2 takes
	 * the third answer and leaves three entries with bound 3. oldList must hold at least four
	 * entries and loses them as they are taken.
	 */
	public List<String> shuffleAnswers(List<String> oldList){
		List<String> newList=new ArrayList<String>();
		int bound=4;
		Random rand=new Random();
		int num;
		for(int i=0;i<4;i++){
			num=rand.nextInt(bound);
			newList.add(oldList.get(num));
			oldList.remove(num);
			bound--;
		}
		return newList;
	}
	public void displayTimeoutMessage(){
		// quitTask runs on the scheduler thread, so the dialog is built on the UI thread.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(TestActivity.this);
				alertDialog.setMessage("للأسف لقد انتهت ال30 دقيقة");
				alertDialog.setIcon(R.drawable.ic_launcher);		
				alertDialog.setPositiveButton("عرض النت\u0640ائج",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						gotoResultActivity();
					}});
					alertDialog.show();	
			}
		});
	}		
	/**
	 * Reached from the last next-button tap and from the timeout dialog; it sends the exam type
	 * and number along with the misses wrapped in SerializedList.
	 */
	public void gotoResultActivity(){
		Intent i=new Intent(this, ResultActivity.class);
		i.putExtra("type", examType);
		i.putExtra("num", examNo);
		// Passes the remaining seconds of the quit task, which the results screen receives as the
		// time value; all 1800 when the start dialog was dismissed and the clock never ran.
		i.putExtra("time", scheduleFuture==null ? 1800L : scheduleFuture.getDelay(TimeUnit.SECONDS));
		i.putExtra("wrongQuestions", new SerializedList(wrongQuestions));
	    startActivity(i);
		overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
		finishThis();
	}

	public void finishThis(){
		finish();
		// Calling onDestroy directly stops the clock and the quit task at once, instead of waiting
		// for the system's destroy callback.
		onDestroy();
	}

	/**
	 * Stops the clock's ticks and the quit task, so neither outlives the screen.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// timerHandler is created only after scheduleFuture, in the start dialog, so this null
		// check also guards it; before the dialog is confirmed there is nothing to stop.
		if(scheduleFuture!=null){
			timerHandler.removeCallbacks(timerRunnable);
			scheduledTaskExecutor.shutdownNow();
		}
	}
	
}
