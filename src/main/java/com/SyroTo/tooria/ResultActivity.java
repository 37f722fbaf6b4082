/*
 * Shows the outcome of a 30-question exam. It reads the exam type, number, time value and wrong
 * answers from the starting intent, and loads that exam's questions from QuestionDBHelper only to
 * find their images. It then prints the time taken and the score. Each wrong answer becomes a
 * vertical block in listQuestions: the question, an optional image, the chosen answer in red and
 * the correct answer in blue. A pre-draw listener sizes the back image and scroll area from the
 * container's measured height, and the back image returns to MainScreen and finishes this screen.
 */
package com.SyroTo.tooria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

public class ResultActivity extends Activity {
	LinearLayout listQuestions;
	LinearLayout frameData;
	TextView textTime;
	TextView textStatus;
	TextView textWrong;
	ImageView imageBack;
	RelativeLayout container;
	ScrollView scrollView;
	/**
	 * examType and examNo default to "p" and 1 for the question query when the intent carries no
	 * extras.
	 */
	String examType = "p";
	int examNo = 1;
	QuestionDBHelper qDBHelper;
	/**
	 * In each inner list, 0 is the question number, 1 the question text, 2 the chosen answer, 3
	 * the correct answer, and 4 the question id matched against QuestionEntity.id.
	 */
	List<List<String>> wrongQuestions;
	/**
	 * Read only by getImageOfQuestion, to look up images by id.
	 */
	List<QuestionEntity> questions;
	/**
	 * A count of seconds that is subtracted from 1800 to get the time shown.
	 */
	Long time;
	SerializedList serializedList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		container = findViewById(R.id.container);
		textTime = findViewById(R.id.textTime);
		textStatus = findViewById(R.id.textStatus);
		textWrong = findViewById(R.id.text);
		imageBack = findViewById(R.id.imageNext);
		scrollView = findViewById(R.id.scrollView1);
		listQuestions = findViewById(R.id.listQuestions);
		frameData = findViewById(R.id.frameData);


		// Without extras, time and wrongQuestions stay null and the arithmetic and loop below
		// throw.
		if(getIntent().getExtras() != null )
		{
			Bundle bundle = getIntent().getExtras();
			examType = bundle.getString("type");
			examNo = bundle.getInt("num");
			time = bundle.getLong("time");
			// The wrong answers arrive wrapped in a SerializedList so they can travel as one
			// Bundle extra.
			serializedList = (SerializedList) bundle.getSerializable("wrongQuestions");
			wrongQuestions = serializedList.getList();

		}


		// database
		qDBHelper = new QuestionDBHelper(this);//database handler
		// An IOException is only printed, and execution continues to the query below.
		try {
			qDBHelper.createDataBase();
			qDBHelper.openDataBase();					

		} catch (IOException e) 
		{
			e.printStackTrace();
		}

		questions = qDBHelper.getQuestionEntitiesFrom(examType,examNo);
		// The entities are fully read into memory before close, so their images stay available
		// afterwards.
		qDBHelper.close();



		ViewTreeObserver vto = container.getViewTreeObserver(); 
		// Measured heights are known by the time onPreDraw runs, unlike in onCreate. Returning
		// true lets that draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
			@Override
			public boolean onPreDraw() 
			{ 
				int height = container.getMeasuredHeight();
				int frameDataHeight =frameData.getMeasuredHeight();


				RelativeLayout.LayoutParams  nextParam  = new RelativeLayout.LayoutParams(imageBack.getLayoutParams());
				// The back image takes a fifth of the container's height: 200 px of a 1000 px
				// container.
				nextParam.height =(int) (0.2 * height);
				nextParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imageBack.setLayoutParams(nextParam);

				RelativeLayout.LayoutParams  scrollParam  = new RelativeLayout.LayoutParams(scrollView.getLayoutParams());
				// The scroll area fills what is left below frameData, less 10 px. The BELOW and
				// ABOVE rules keep it between frameData and the back image.
				scrollParam.height = height- frameDataHeight - 10;
				scrollParam.bottomMargin =10;
				scrollParam.topMargin =10;
				scrollParam.addRule(RelativeLayout.BELOW, R.id.frameData);
				scrollParam.addRule(RelativeLayout.ABOVE, R.id.imageNext);
				scrollView.setLayoutParams(scrollParam);

				// These are FrameLayout params because the list sits in a ScrollView, which is a
				// FrameLayout subclass. WRAP_CONTENT lets the list grow taller than the viewport
				// so it can scroll.
				FrameLayout.LayoutParams  listParam  = new FrameLayout.LayoutParams(listQuestions.getLayoutParams());
				listParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				listQuestions.setLayoutParams(listParam);
				return true;
			} 
		});
		
		
		// Time taken is 1800 minus time. With time at 1325, the 475 seconds show as 7 minutes 55
		// seconds.
		int minutes = (int) ((1800 - time) /60);
		int seconds = (int) ((1800 - time) %60);
		textTime.setText("الوقت : "+minutes+" دقيقة "+seconds+" ثانية");
		
		// The score assumes 30 questions: 4 wrong gives 26 correct and a rate1 of about 86.666664.
		int correctCount = 30 - wrongQuestions.size(); 
		float rate1 = (correctCount/30f) *100f;
		System.out.println("rate1 = "+rate1);
		// Rounds to two decimals: 8666.6664 rounds to 8667, and dividing by 100 gives 86.67.
		float rate2 = (float) (Math.round(rate1*100f)/100d);
		

		textStatus.setText("قمت بالإجابة على "+ (30- wrongQuestions.size()) +" سؤال صحيح من أصل 30 سؤال بنسبة "+ rate2 + "%");
		
		//-----------------------------------------------------------------------------------------------------------
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ResultActivity.this,MainScreen.class);
				startActivity(i);
				overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
				// Finishing removes this screen, so going back from MainScreen does not return to
				// the results.
				finishThis();
			}
		});
		//-----------------------------------------------------------------------------------------------------------

		for (int i = 0; i < wrongQuestions.size(); i ++){
			LinearLayout tempView = new LinearLayout(getBaseContext());
			TextView text1 = new TextView(getBaseContext());
			TextView text2 = new TextView(getBaseContext());
			TextView textSelAns = new TextView(getBaseContext());
			TextView textCorrAns = new TextView(getBaseContext());
			TextView textQuestion = new TextView(getBaseContext());
			FrameLayout frameImage = new FrameLayout(getBaseContext());
			ImageView image = new ImageView(getBaseContext());
			
			//add image
			//======================================================================================
			int id = Integer.parseInt(wrongQuestions.get(i).get(4));
			byte[] imageBytes = getImageOfQuestion(id);
			if (imageBytes != null) {
				Bitmap btm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length); 
				image.setImageBitmap(btm);
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE); 
				frameImage.addView(image);
			}
			//======================================================================================

			
			int qN = Integer.parseInt(wrongQuestions.get(i).get(0));
			text1.setText("إجابتك :");
			text2.setText("الإجابة الصحيحة :");
			textSelAns.setText(wrongQuestions.get(i).get(2));
			textCorrAns.setText(wrongQuestions.get(i).get(3));
			textQuestion.setText("سؤال رقم "+qN+" : " + wrongQuestions.get(i).get(1));
			text1.setTextColor(Color.RED);
			textSelAns.setTextColor(Color.RED);
			text2.setTextColor(Color.BLUE);
			textCorrAns.setTextColor(Color.BLUE);
			textQuestion.setTextColor(Color.BLACK);
			tempView.setOrientation(LinearLayout.VERTICAL);
			tempView.addView(textQuestion);
			tempView.addView(frameImage);
			tempView.addView(text1);
			tempView.addView(textSelAns);
			tempView.addView(text2);
			tempView.addView(textCorrAns);
			// The block is added first because addView gives it default params, which the copy
			// constructor below reads.
			listQuestions.addView(tempView);

			LinearLayout.LayoutParams  tempParams = new LinearLayout.LayoutParams(tempView.getLayoutParams());
			tempParams.topMargin = 40;
			tempParams.leftMargin = 10;
			tempParams.rightMargin = 10;
			tempParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			tempParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			tempView.setLayoutParams(tempParams);

			// One params object is shared by all five texts, so changing it later would change
			// every one of them.
			LinearLayout.LayoutParams  textsParams = new LinearLayout.LayoutParams(text1.getLayoutParams());
			textsParams.topMargin = 10;
			textsParams.leftMargin = 10;
			textsParams.rightMargin = 10;
			textsParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			text1.setLayoutParams(textsParams);
			text2.setLayoutParams(textsParams);
			textSelAns.setLayoutParams(textsParams);
			textCorrAns.setLayoutParams(textsParams);
			textQuestion.setLayoutParams(textsParams);
			
			// The frame and image are sized only when an image was added. Otherwise frameImage
			// keeps its default params and has no child.
			if (imageBytes != null){
				LinearLayout.LayoutParams  frameParam = new LinearLayout.LayoutParams(frameImage.getLayoutParams());
				frameParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
				// The frame is a fixed 30 px tall, and the image fits inside it through
				// CENTER_INSIDE with 5 px margins.
				frameParam.height = 30;
				frameImage.setLayoutParams(frameParam);

				FrameLayout.LayoutParams  imageParams = new FrameLayout.LayoutParams(image.getLayoutParams());
				imageParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				imageParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				imageParams.topMargin	 = 5;
				imageParams.bottomMargin = 5;
				image.setLayoutParams(imageParams);
			}
		}
	}
	
	/**
	 * Searches questions linearly by id. Returns the first match's image, or null when no id
	 * matches or that row has no image.
	 */
	public byte[] getImageOfQuestion(int id){
		for (int i = 0; i < questions.size(); i++) {
			if(questions.get(i).id == id)
			return questions.get(i).image;
		}
		return null;
	}
	/**
	 * Called from the back image's click listener to finish this activity.
	 */
	public void finishThis() {
		this.finish();
	}

}
