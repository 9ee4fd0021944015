/*
 * Shows the end-of-game screen. It plays a one-shot sound, reads the score passed under "points"
 * in the launching intent's extras, and compares it with the best score stored in default shared
 * preferences under "pointsSP". If the new score is at least as large, it is written back. The two
 * text views show the current score and the stored best. Restart opens the main activity and
 * finishes this one; exit only finishes.
 */
package com.obdezo.ohdeer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class game_over extends Activity {
	MediaPlayer mp;
	  Runnable runnableMusic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 //Removes title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Removes notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game_over);
		SharedPreferences app_preferences =
		        PreferenceManager.getDefaultSharedPreferences(this);
		
		// Read before the comparison below, so the " / " text shows the best score as it was
		// before this game, even when this score replaces it.
		long pointsSP =  app_preferences.getLong("pointsSP", 0);
		

		 mp = MediaPlayer.create(this, R.raw.gameover);
		 runnableMusic = new Runnable(){

			    @Override
			    public void run() {
			     mp.start();
			    }
			   };
			   runnableMusic.run();

		   
		
		
		// Expects the launching intent to carry extras holding a "points" long, as main puts them
		// when lives run out.
		Long points = this.getIntent().getExtras().getLong("points");
		
		// Ties also pass, so an equal score rewrites the same stored value.
		if ( points >= pointsSP ) {
			 SharedPreferences.Editor editor = app_preferences.edit();
	         editor.putLong("pointsSP", points);
	         editor.commit();
		}
		

		TextView showResult = (TextView) findViewById(R.id.textView1);
		TextView showHighestScore = (TextView) findViewById(R.id.textView3);
		showResult.setText( points + "" );
		showHighestScore.setText( " / " + pointsSP  );
		

	}

	protected void onDestroy() {
		  super.onDestroy();
		  mp.stop();
		  mp.release();
		 }
	
	protected void onPause() {
		  super.onPause();
		  // The sound is started only in onCreate, so once stopped here it does not play again on
		  // return.
		  mp.stop();
		 }
	
	public void restart ( View v ){
		Intent intent = new Intent(this, main.class);
		
		startActivity(intent);  
		
		finish();
	}

	public void exit ( View v ){
		
		finish();
	}
}
