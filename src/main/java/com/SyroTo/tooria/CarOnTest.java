/*
 * Runs a timed exercise in which the user must tap five parts of a car picture in a fixed order:
 * clutch, brake, key, gear, then hand brake. A delayed dialog starts a 30-second timeout on a
 * one-thread scheduler, plus a once-a-second countdown that reads the timeout's remaining delay.
 * Each tap either advances step and plays a chime, or spends one of the allowed mistakes. The run
 * ends in a timeout, failure or success dialog, each leading back to MainScreen, and cancelling
 * scheduleFuture is how each ending path stops the timeout. onPause and onResume hold the timeout
 * and restart it across interruptions, and onDestroy frees the sounds and the scheduler thread.
 */
package com.SyroTo.tooria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CarOnTest extends Activity {
	
	/**
	 * timer() overwrites timerHandler and timerRunnable before posting, so they name the tick
	 * currently pending, which is what lets onPause remove it.
	 */
	Handler timerHandler;
	Runnable timerRunnable;
	/**
	 * Kept in a field so that onResume can schedule the same timeout job again for the time that
	 * was left.
	 */
	Runnable quitTask ;
	/**
	 * Handle on the pending timeout; it stays null until Start is pressed, and every ending path
	 * cancels through it.
	 */
	ScheduledFuture scheduleFuture;
	ScheduledExecutorService scheduledTaskExecutor;
	
	MediaPlayer mp;
	MediaPlayer mpCar;
	
	/**
	 * Progress through the sequence: 0 before any correct tap and 5 after the hand brake; each tap
	 * handler accepts only the one value just below the step it sets.
	 */
	int step=0;
	/**
	 * Mistakes still allowed: starting at 1, the first wrong tap leaves 0 and shows the
	 * one-try-left dialog, and the second makes it -1 and shows the failure dialog.
	 */
	int tries=1;
	boolean finished=false;
	/**
	 * Whole seconds shown in the countdown, copied from the timeout's remaining delay on each
	 * tick.
	 */
	int second=0;
	/**
	 * Milliseconds left on the timeout when onPause held it, or -1 when nothing is held.
	 */
	long timeLeft=-1;
	
	LinearLayout layoutCar;
	TextView textTime;
	TextView textType;
	ImageView imageSteps;
	View viewKey;
	View viewClutch;
	View viewBreak;
	View viewGear;
	View viewHandBreak;

	
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_on_test);
		
		layoutCar  =  findViewById(R.id.layoutCar);
		textTime  =  findViewById(R.id.textTime);
		textType  =  findViewById(R.id.textType);
		imageSteps  =  findViewById(R.id.imageSteps);
		viewKey  = findViewById(R.id.viewKey);
		viewClutch  = findViewById(R.id.viewClutch);
		viewBreak  = findViewById(R.id.viewBreak);
		viewGear  = findViewById(R.id.viewGear);
		viewHandBreak  = findViewById(R.id.viewHandBreak);
		
		textType.setText("اختبار تشغيل السيارة");
		
		
		// The start dialog appears 3 seconds after creation; the isFinishing check below skips it
		// if the screen is already closing by then.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
            public void run() { 
            	AlertDialog.Builder alertDialog = new AlertDialog.Builder(CarOnTest.this);
                alertDialog.setMessage("لديك 30 ثانية لتشغيل السيارة بالترتيب الصحيح");
             
               alertDialog.setIcon(R.drawable.ic_launcher);
               alertDialog.setPositiveButton("إبــدأ !",new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog,int which) { 
            	   // Runs on the scheduler's thread when the delay ends, which is why
            	   // displayTimeoutMessage moves its dialog onto the UI thread.
            	   quitTask =new Runnable() {
            		    public void run() {
            		    	displayTimeoutMessage();
            		    	mp=MediaPlayer.create(CarOnTest.this, R.raw.wrong);
            		    	mp.setOnCompletionListener(new OnCompletionListener() {
                              	  @Override
                                    public void onCompletion(MediaPlayer mp) {
                                         mp.stop();
                                    }
                           });  
      		                mp.start();
                       }};
      		        // A single thread suffices because only the timeout runs on it; onResume
      		        // reuses this executor when rescheduling.
      		        scheduledTaskExecutor =Executors.newScheduledThreadPool(1);
      		        scheduleFuture=scheduledTaskExecutor.schedule(quitTask,30, TimeUnit.SECONDS);
      		        // timer() must run after scheduling, because it reads the remaining time from
      		        // scheduleFuture.
      		        timer();
      		        // This background is the starting state that the clutch press replaces with
      		        // car_clutch_on; a press made before Start keeps its own.
      		        if (step==0)
      		        layoutCar.setBackgroundResource(R.drawable.car_0);
             }
         });
         if (!isFinishing())
         alertDialog.show();
            }
       }, 3*1000);
		
		
		// Tap listeners are live from creation, so the sequence can begin before Start is pressed,
		// when no timeout exists yet; the clutch is accepted only at step 0.
		viewClutch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (step==0){
					step=1;
					layoutCar.setBackgroundResource(R.drawable.car_clutch_on);
					imageSteps.setImageResource(R.drawable.step1);
					mp=MediaPlayer.create(CarOnTest.this, R.raw.correct);
				    mp.setOnCompletionListener(new OnCompletionListener() {
                       	  @Override
                           public void onCompletion(MediaPlayer mp) {
                                  mp.stop();
                           }
                    });
		      		mp.start();
				}
				else{
					// The other four handlers repeat this mistake branch unchanged: decrement,
					// then fail below zero or warn otherwise, with the wrong sound played only
					// alongside the warning.
					tries--;
					if (tries<0){
						displayFailMessage();
					}
					else {
						displayTryMessage();
						mp=MediaPlayer.create(CarOnTest.this, R.raw.wrong);
			    	    mp.setOnCompletionListener(new OnCompletionListener() {
		                	  @Override
		                     public void onCompletion(MediaPlayer mp) {
		                           mp.stop();
		                      }
		                });  
		      		    mp.start();
					}
				}
			}});
		
		// The brake is accepted only right after the clutch, moving step from 1 to 2.
		viewBreak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (step==1){
					step=2;
					layoutCar.setBackgroundResource(R.drawable.car_break_on);
					imageSteps.setImageResource(R.drawable.step2);
					mp=MediaPlayer.create(CarOnTest.this, R.raw.correct);
					mp.setOnCompletionListener(new OnCompletionListener() {
                      	  @Override
                          public void onCompletion(MediaPlayer mp) {
                                 mp.stop();
                          }
                   });
					mp.start();
				}
				else {
					tries--;
					if (tries<0){
						displayFailMessage();
					}
					else {
						displayTryMessage();
						mp=MediaPlayer.create(CarOnTest.this, R.raw.wrong);
			    		mp.setOnCompletionListener(new OnCompletionListener() {
			                	  @Override
			                     public void onCompletion(MediaPlayer mp) {
			                           mp.stop();
			                      }
			                });  
			      		mp.start();
					}
				}
			}});

		// The key is accepted only right after the brake, moving step from 2 to 3.
		viewKey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (step==2){
					step=3;
					layoutCar.setBackgroundResource(R.drawable.car_key_on);
					imageSteps.setImageResource(R.drawable.step3);
					mp=MediaPlayer.create(CarOnTest.this, R.raw.correct);
				    mp.setOnCompletionListener(new OnCompletionListener() {
	                      	  @Override
	                          public void onCompletion(MediaPlayer mp) {
	                                 mp.stop();
	                          }
	                   });
					mp.start();
				}
				else{
					tries--;
					if (tries<0){
						displayFailMessage();
					}
					else {
						displayTryMessage();
						mp=MediaPlayer.create(CarOnTest.this, R.raw.wrong);
			    		mp.setOnCompletionListener(new OnCompletionListener() {
			                	  @Override
			                     public void onCompletion(MediaPlayer mp) {
			                           mp.stop();
			                      }
			                });  
			      		mp.start();
					}
				}
			}});

		// The gear is accepted only right after the key, moving step from 3 to 4.
		viewGear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (step==3){
					step=4;
					layoutCar.setBackgroundResource(R.drawable.car_gear_on);
					imageSteps.setImageResource(R.drawable.step4);
					mp=MediaPlayer.create(CarOnTest.this, R.raw.correct);
				    mp.setOnCompletionListener(new OnCompletionListener() {
	                      	  @Override
	                          public void onCompletion(MediaPlayer mp) {
	                                 mp.stop();
	                          }
	                   });  
					mp.start();
				}
				else {
					tries--;
					if (tries<0){
						displayFailMessage();
					}
					else {
						displayTryMessage();
						mp=MediaPlayer.create(CarOnTest.this, R.raw.wrong);
			    		mp.setOnCompletionListener(new OnCompletionListener() {
				                	  @Override
				                     public void onCompletion(MediaPlayer mp) {
				                           mp.stop();
				                      }
				           });  
				      	mp.start();
					}
				}
			}});

		// The hand brake completes the sequence (step 4 to 5); no handler matches step 5, so any
		// later tap only spends mistakes.
		viewHandBreak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (step==4){
					step=5;
					layoutCar.setBackgroundResource(R.drawable.car_handbreak_on);
					imageSteps.setImageResource(R.drawable.step5);
					mp=MediaPlayer.create(CarOnTest.this, R.raw.correct);
				    mp.setOnCompletionListener(new OnCompletionListener() {
	                      	  @Override
	                          public void onCompletion(MediaPlayer mp) {
	                                 mp.stop();
	                          }
	                    });
					mp.start();
					
					// The engine sound plays alongside the chime, and the success dialog waits 2
					// seconds so the sound starts before it appears. The timeout is cancelled now,
					// so it cannot fire in that window.
					if (scheduleFuture!=null)
						scheduleFuture.cancel(true);
					// The engine sound has its own player, so reassigning mp on later taps leaves
					// this reference intact.
					mpCar=MediaPlayer.create(CarOnTest.this, R.raw.car);
					mpCar.setOnCompletionListener(new OnCompletionListener() {
                       	  @Override
                           public void onCompletion(MediaPlayer mp) {
                                  mpCar.stop();
                           }
                    });
		      		mpCar.start();
		      		Handler handler = new Handler();
	                handler.postDelayed(new Runnable() {
	                @Override
					public void run() {
	                	displaySuccessMessage();
	                }}, 2000);
				}
				else{
					tries--;
					if (tries<0){
						displayFailMessage();
					}
					else {
						displayTryMessage();
						mp=MediaPlayer.create(CarOnTest.this, R.raw.wrong);
			    		mp.setOnCompletionListener(new OnCompletionListener() {
			                	  @Override
			                     public void onCompletion(MediaPlayer mp) {
			                           mp.stop();
			                      }
			                });  
			      		mp.start();
					}
				}
			}});

	}//onCreate.
	
	/**
	 * Refreshes the countdown text and posts the next tick one second later, so each call leaves
	 * at most one tick pending. Converting to seconds truncates, e.g. 29 400 ms left shows as 29.
	 */
	public void timer(){
     	second=(int) scheduleFuture.getDelay(TimeUnit.SECONDS);
     	textTime.setText("الوقت المتبقي: "+second+" ثانية");
     	  
    	// A fresh Handler and Runnable are made on every tick.
    	timerHandler = new Handler();
    	timerRunnable = new Runnable(){
        	   @Override
			public void run() {
        		// The loop continues while time remains and finished is false. Nothing sets
        		// finished, so the tick loop ends only when second reaches 0, or while
        		// onPause holds the timeout.
        		if (second>0 && !finished)
        			timer();
			}};
        timerHandler.postDelayed(timerRunnable, 1000); 
    }
    
    /**
     * Called from quitTask on the scheduler thread; the dialog is built inside runOnUiThread
     * because Android dialogs must be created on the UI thread.
     */
    public void displayTimeoutMessage() {
		// Cancelling marks the future done, so a later onPause gets false from cancel(false) and
		// holds nothing for rescheduling.
		scheduleFuture.cancel(true);
		
		if (!isFinishing())
    	runOnUiThread(new Runnable() {
    	      @Override
			public void run() {
    	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(CarOnTest.this);
                alertDialog.setMessage("للأسف لقد انتهت ال30 ثانية لتشغيل السيارة");
             
               alertDialog.setIcon(R.drawable.ic_launcher);
               alertDialog.setPositiveButton("الى القائمة الرئيسية",new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog,int which) { 
                       gotoMainScreen();
               }
            });
            alertDialog.show();
          }
    });
		
	}

    /**
     * Reached from a tap handler once tries drops below zero; that already runs on the UI thread,
     * where runOnUiThread executes the dialog code at once.
     */
    public void displayFailMessage(){
		// The same cancel also runs from the success and back-key paths, so only the first ending
		// path shows its dialog before the timeout would. There is none before Start is pressed.
		if (scheduleFuture!=null)
		scheduleFuture.cancel(true);
		
		if (!isFinishing())
    	runOnUiThread(new Runnable() {
    		 @Override
			public void run() {
             AlertDialog.Builder alertDialog = new AlertDialog.Builder(CarOnTest.this);
             alertDialog.setMessage("للأسف لم تتمكن من تشغيل السيارة بالتريتب الصحيح !");
             alertDialog.setIcon(R.drawable.ic_launcher);
             alertDialog.setPositiveButton("الى القائمة الرئيسية",new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog,int which) { 
            	 gotoMainScreen();
             }
        });
        alertDialog.show();
           }
       }); 
		
	}
    
    /**
     * Shown after the first mistake; its button only dismisses the dialog, so the timeout and the
     * countdown keep running underneath.
     */
    public void displayTryMessage(){
    	
    	if (!isFinishing())
    	runOnUiThread(new Runnable() {
    		 @Override
			public void run() {
	             AlertDialog.Builder alertDialog = new AlertDialog.Builder(CarOnTest.this);
	             alertDialog.setMessage("تبقى لديك محاولة واحدة");
	             alertDialog.setIcon(R.drawable.ic_launcher);
	             alertDialog.setPositiveButton("حسنا",new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog,int which) { 
	             }
	        });
	        alertDialog.show();
           }
       }); 
    	
    }
    
    public void displaySuccessMessage(){
		// Called 2 seconds after the last correct press, which has already cancelled the timeout.
		if (scheduleFuture!=null)
		scheduleFuture.cancel(true);
    	
    	if (!isFinishing())
        	runOnUiThread(new Runnable() {
        		 @Override
    			public void run() {
                 AlertDialog.Builder alertDialog = new AlertDialog.Builder(CarOnTest.this);
                 alertDialog.setMessage("تهانيناً ! لقد قمت بتشغيل السيارة بالطريقة الصحيحة");
                 alertDialog.setIcon(R.drawable.ic_launcher);
                 alertDialog.setPositiveButton("الى القائمة الرئيسية",new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog,int which) { 
                	 gotoMainScreen();
                 }
            });
            alertDialog.show();
              }
           });    	
    }
    
    /**
     * The back key pauses both players and cancels the timeout, then is passed on so the default
     * back handling can close the screen; other keys go straight to super.
     */
    @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
     if (keyCode == KeyEvent.KEYCODE_BACK){
    	 if (mp!=null)
    		 mp.pause();
    	 if (mpCar!=null)
    		 mpCar.pause();
    	 if (scheduleFuture!=null)
    		 scheduleFuture.cancel(true);
     }
 	return super.onKeyDown(keyCode, event);
   }
    
    /**
     * Common exit of the three ending dialogs: opens MainScreen with the slide animation, then
     * finishes this screen so that back does not return to an ended test.
     */
    public void gotoMainScreen(){
    	mp.pause();
   	 if (mpCar!=null)
   		 mpCar.pause();
    	Intent i= new Intent(CarOnTest.this,MainScreen.class);
    	startActivity(i);
    	overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    	finish();
    }
    
    /**
     * Leaving the screen holds the timeout and its countdown; onResume starts them again with the
     * time that was left.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	// cancel(false) returns true only while the timeout is still pending, so nothing is held
    	// once it has fired or an ending path has cancelled it; before Start, scheduleFuture is
    	// null and nothing is held.
    	if (scheduleFuture!=null && scheduleFuture.cancel(false)){
    		// getDelay still reports the remaining time after cancelling, e.g. pausing 12.3
    		// seconds into the run stores about 17 700.
    		timeLeft=scheduleFuture.getDelay(TimeUnit.MILLISECONDS);
    		// Without this, the pending tick would keep calling timer() while the screen is away.
    		timerHandler.removeCallbacks(timerRunnable);
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Only a held timeout (timeLeft 0 or more) is restarted, and resetting it to -1 stops a
    	// second resume from scheduling it twice.
    	if (timeLeft>=0){
    		// The new future replaces the cancelled one, so the countdown and every later cancel
    		// act on it.
    		scheduleFuture=scheduledTaskExecutor.schedule(quitTask, timeLeft, TimeUnit.MILLISECONDS);
    		timeLeft=-1;
    		timer();
    	}
    }
    
    /**
     * Releases the sounds and ends the timeout's thread, so neither outlives the screen.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (mp!=null)
    		mp.release();
    	if (mpCar!=null)
    		mpCar.release();
    	if (scheduledTaskExecutor!=null)
    		scheduledTaskExecutor.shutdownNow();
    }
    
}//class.
