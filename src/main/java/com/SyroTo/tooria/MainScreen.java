/*
 * Shows the main menu: on creation it requests an interstitial ad with one of two ad unit ids
 * picked at random, and shows the ad from the load callback. Four images open the BeforeMultiTest,
 * BeforeDriveTest and Signals screens with a slide animation, or a store page in an external
 * viewer.
 */
package com.SyroTo.tooria;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class MainScreen extends Activity {
    
	InterstitialAd interstitialAds;
	
	ImageView imageMulti;
	ImageView imageDrive;
	ImageView imageSignals;
	ImageView imageAbout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_screen);
		
		
		interstitialAds=new InterstitialAd(this);
		
		// nextInt(2) returns 0 or 1 with equal chance, so each ad unit id is used on about half of
		// the launches.
		if (new Random().nextInt(2)==0)
			interstitialAds.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		else
			interstitialAds.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		
		AdRequest adRequestInter=new AdRequest.Builder().build();
		interstitialAds.loadAd(adRequestInter);
		// The ad is shown only from onAdLoaded, so it appears once loading succeeds, and a failed
		// load shows nothing.
		interstitialAds.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				interstitialAds.show();
			}});
		
		imageMulti=findViewById(R.id.imageViewTestMulti);
		imageDrive=findViewById(R.id.imageViewDrive);
		imageSignals=findViewById(R.id.imageViewLearn);
		imageAbout=findViewById(R.id.imageViewTestAbout);
		
		imageMulti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			     Intent intent1=new Intent(MainScreen.this,BeforeMultiTest.class);
				 startActivity(intent1);
				 // The target screen is started on top of this one without finishing it, so back
				 // returns to the menu.
				 overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);	
			}});
		
		
		imageDrive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1=new Intent(MainScreen.this,BeforeDriveTest.class);
			     startActivity(intent1);
			     overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			}});

		imageSignals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent1=new Intent(MainScreen.this,Signals.class);
 			     startActivity(intent1);
 			     overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			}});

		imageAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An ACTION_VIEW intent with a web address lets the system choose an app that can
				// display it.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
				startActivity(i);
			}});
		
	}//onCreate.

}//class.
