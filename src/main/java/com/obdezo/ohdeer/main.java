/*
 * Runs a side-scrolling game loop on the UI thread. onCreate loads the bitmaps, scales the
 * background layers to the screen height and starts looping music. Each onDraw of a fresh ballView
 * scrolls three background layers, moves the enemy and its bullet, steps the deer animation, then
 * calls update. After at least 33 ms, update installs a new ballView and reschedules itself
 * through RefreshHandler. A touch on the enemy before its bullet leaves scores 10 points; each
 * bullet that reaches the deer costs one of five lives, and at zero the score goes to game_over.
 */
package com.obdezo.ohdeer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;

public class main extends Activity {



	Bitmap ball;
	Bitmap mountains;
	Bitmap clouds;
	Bitmap grass;
	Bitmap enemy;
	Bitmap bulet;
	MediaPlayer bgMusic;
	MediaPlayer shot;
	MediaPlayer shell;
	MediaPlayer killDeer;
	MediaPlayer cheerful;
	Runnable background;

	int screenWidth, screenHeight, deerX, deerY, X2 = 150, Y2 = 100,

	newWidth, newHeight, cloudsX = 0, mountainsX = 0, grassX = 0, bgY = 0,
			deerFrame = 0, enemyX = 0, buletX = 0, buletY;
	int pressX, pressY;
	public long mLastMove;
	int deerHeight, enemyHeight, enemyWidth, deerWidth;
	/**
	 * Distance from the right edge at which the enemy turns back, drawn from enemyWidth+50 to
	 * screenWidth-deerWidth-50 inclusive; for screenWidth 800, deerWidth 100 and enemyWidth 80
	 * that is 130 to 650.
	 */
	int enemyDistCovered;
	/**
	 * Left edge of the touch hit box, 10 px right of the bullet's starting x.
	 */
	int killX;
	int deerLife = 5;
	long points = 0;

	/**
	 * Eighteen animation frames, advanced one per onDraw and wrapped back to 0.
	 */
	Bitmap[] deer = new Bitmap[18];

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Removes title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Removes notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(new ballView(this));
		// ball load
		ball = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

		// load images
		mountains = BitmapFactory.decodeResource(getResources(),
				R.drawable.mountains);
		clouds = BitmapFactory.decodeResource(getResources(), R.drawable.clouds);
		grass = BitmapFactory.decodeResource(getResources(), R.drawable.grass);
		bulet = BitmapFactory.decodeResource(getResources(), R.drawable.bulet);
		enemy = BitmapFactory.decodeResource(getResources(), R.drawable.enemy);

		// deer load
		deer[0] = BitmapFactory.decodeResource(getResources(), R.drawable.deer1);
		deer[1] = BitmapFactory.decodeResource(getResources(), R.drawable.deer2);
		deer[2] = BitmapFactory.decodeResource(getResources(), R.drawable.deer3);
		deer[3] = BitmapFactory.decodeResource(getResources(), R.drawable.deer4);
		deer[4] = BitmapFactory.decodeResource(getResources(), R.drawable.deer5);
		deer[5] = BitmapFactory.decodeResource(getResources(), R.drawable.deer6);
		deer[6] = BitmapFactory.decodeResource(getResources(), R.drawable.deer7);
		deer[7] = BitmapFactory.decodeResource(getResources(), R.drawable.deer8);
		deer[8] = BitmapFactory.decodeResource(getResources(), R.drawable.deer9);
		deer[9] = BitmapFactory.decodeResource(getResources(),
				R.drawable.deer10);
		deer[10] = BitmapFactory.decodeResource(getResources(),
				R.drawable.deer11);
		deer[11] = BitmapFactory.decodeResource(getResources(),
				R.drawable.deer12);
		deer[12] = BitmapFactory.decodeResource(getResources(),
				R.drawable.deer13);
		deer[13] = BitmapFactory.decodeResource(getResources(),
				R.drawable.deer14);
		deer[14] = BitmapFactory.decodeResource(getResources(),
				R.drawable.deer15);
		deer[15] = BitmapFactory.decodeResource(getResources(),
				R.drawable.deer16);
		deer[16] = BitmapFactory.decodeResource(getResources(),
				R.drawable.deer17);
		deer[17] = BitmapFactory.decodeResource(getResources(),
				R.drawable.deer18);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		float height = clouds.getHeight();
		float width = grass.getWidth();
		// Width comes from grass and height from clouds; all three layers are then scaled to
		// newWidth by screenHeight. For grass 1200 wide, clouds 400 high and a 480 px screen, the
		// ratio is 3 and newWidth is 1440.
		float ratio = width / height;
		newHeight = screenHeight;

		newWidth = (int) (screenHeight * ratio);
		deerWidth = deer[1].getWidth();
		deerHeight = deer[1].getHeight();

		enemyHeight = enemy.getHeight();
		enemyWidth = enemy.getWidth();
		enemyDistCovered = enemyWidth + 50
				+ (int) (Math.random() * (screenWidth - deerWidth - 50
						- (enemyWidth + 50) + 1));

		mountains = Bitmap.createScaledBitmap(mountains, newWidth,
				screenHeight, false);
		grass = Bitmap.createScaledBitmap(grass, newWidth, screenHeight, false);
		clouds = Bitmap
				.createScaledBitmap(clouds, newWidth, screenHeight, false);

		Y2 = screenHeight / 2;
		deerX = 0;
		// Puts the deer's bottom on the screen's bottom edge; onDraw draws it 10 px higher.
		deerY = screenHeight - deerHeight;
		enemyX = screenWidth;
		
		// The bullet starts 100 px right of the enemy's turnaround x; the touch test compares
		// against this exact value to tell that the bullet has not yet moved.
		buletX = screenWidth-enemyDistCovered+100;
		killX = buletX + 10;
		buletY = 0;

		// load music
		bgMusic = MediaPlayer.create(this, R.raw.background);
		shot = MediaPlayer.create(this, R.raw.bulet);
		shell = MediaPlayer.create(this, R.raw.shell);
		killDeer = MediaPlayer.create(this, R.raw.killdeer);
		cheerful = MediaPlayer.create(this, R.raw.cheerful);
		background = new Runnable() {

			@Override
			public void run() {
				bgMusic.setLooping(true);
				bgMusic.start();
			}
		};
		background.run();

	}

	/**
	 * Make the shot sound, the kill sound and the life loss happen once per enemy pass; both are
	 * cleared when the enemy restarts from the right edge.
	 */
	Boolean buletSoundFlag = false;
	Boolean killDeerSoundFlag = false;
	
	public boolean onTouchEvent(MotionEvent event) {

		pressX = (int) event.getX();
		pressY = (int) event.getY();

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// The touched point must hit the enemy before it fires
			if ((pressX > enemyX) && (pressX > killX)
					&& (pressX < killX + enemyWidth)
					&& (pressY > screenHeight - enemyHeight)
					&& (pressY < screenHeight)
					&& (buletX == screenWidth - enemyDistCovered + 100)) {

				points += 10;
				// One pixel past the turnaround x, so the next onDraw's 7 px step takes the
				// restart branch and a new pass begins.
				enemyX = screenWidth - enemyDistCovered - 1;
				Toast msg = Toast.makeText(this, "Hurrey!!!", Toast.LENGTH_SHORT);
				msg.show();
				cheerful.start();
			}
			break;
		}
		}
		return false;
	}

	/**
	 * Called from onDraw and from the handler message, so frames are driven by both drawing and
	 * the timer.
	 */
	public void update() {
		long now = System.currentTimeMillis();

		// Do nothing if mLastMove and now are less than 33 ms apart. This
		// corresponds to 30 frames per second.
		if (now - mLastMove > 33) {
			// A new view is drawn again, and its onDraw calls update, which keeps the loop
			// running.
			setContentView(new ballView(this));
			mLastMove = now;
		}

		// Schedule the next update in 33 ms (30fps).
		mRedrawHandler.sleep(33);
	}

	protected void onDestroy() {
		super.onDestroy();
		bgMusic.stop();
		shot.stop();
		shell.stop();
		killDeer.stop();
		cheerful.stop();
		bgMusic.release();
		shot.release();
		shell.release();
		killDeer.release();
		cheerful.release();
		// Drops the pending message 0 so the timer stops rescheduling update.
		mRedrawHandler.removeMessages(0);

		ball.recycle();
		mountains.recycle();
		clouds.recycle();
		grass.recycle();
		for (int j = 0; j < deer.length; j++) {
			deer[j].recycle();
		}

	}

	protected void onPause() {
		super.onPause();
		bgMusic.stop();
		shot.stop();
		shell.stop();
		killDeer.stop();
		cheerful.stop();
		// A stopped player plays again only after it is prepared again.
		try {
			bgMusic.prepare();
			shot.prepare();
			shell.prepare();
			killDeer.prepare();
			cheerful.prepare();
		} catch (IOException e) {
		}

	}

	protected void onResume() {
		super.onResume();
		background.run();
	}

	public RefreshHandler mRedrawHandler = new RefreshHandler();

	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			main.this.update();
		}

		/**
		 * Removing message 0 first keeps at most one pending update, so repeated calls within 33
		 * ms do not stack.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	class ballView extends View {

		Canvas tempCanvas;

		public ballView(Context context) {

			super(context);

		}

		/**
		 * Every call advances game state, so game speed follows how often the view is drawn.
		 */
		public void onDraw(Canvas canvas) {

			X2 += 10;
			if (X2 > screenWidth)
				X2 = -210;

			// The layers move 3, 2 and 6 px per frame. When a layer's offset passes its wrap point
			// it resets to 0. A second copy is drawn at offset+newWidth once the first stops
			// covering the right edge; with screenWidth 800 and newWidth 1440, clouds need it once
			// cloudsX is below -640.
			cloudsX -= 3;
			if (cloudsX < -newWidth + 5) {
				cloudsX = 0;
			}
			canvas.drawBitmap(clouds, cloudsX, bgY, null);
			if (cloudsX < screenWidth - newWidth) {
				canvas.drawBitmap(clouds, cloudsX + newWidth, bgY, null);
			}

			mountainsX = mountainsX - 2;
			if (mountainsX < -newWidth) {
				mountainsX = 0;
			}
			canvas.drawBitmap(mountains, mountainsX, bgY, null);
			if (mountainsX < screenWidth - newWidth) {
				canvas.drawBitmap(mountains, mountainsX + newWidth, bgY, null);
			}

			grassX = grassX - 6;
			if (grassX < -newWidth) {
				grassX = 0;
			}
			canvas.drawBitmap(grass, grassX, bgY, null);
			if (grassX < screenWidth - newWidth) {
				canvas.drawBitmap(grass, grassX + newWidth, bgY, null);
			}

			// enemy
			enemyX -= 7;

			// Past the turnaround x, the enemy jumps back to the right edge, and a new distance,
			// bullet start and hit box are drawn.
			if (enemyX < screenWidth - enemyDistCovered) {
				enemyX = screenWidth;
				
				// bulet
				buletY = 0;
				buletSoundFlag = false;
				killDeerSoundFlag = false;
				
				enemyDistCovered = enemyWidth + 50
						+ (int) (Math.random() * (screenWidth - deerWidth - 50
								- (enemyWidth + 50) + 1));
				buletX = screenWidth-enemyDistCovered+100;
				killX = buletX + 10;
			} else if (enemyX < screenWidth - enemyDistCovered + 100) {
				
				//bulet
				buletX = buletX - 60;
				buletY = buletY + 1;
				
				// Above deerWidth-50 the bullet is still in flight and is drawn rising from 11%
				// below the enemy's top; otherwise it has reached the deer.
				if (buletX > deerWidth - 50) {
					if ( !buletSoundFlag ) {
						shot.start();
						// Plays the shell sound after the shot sound finishes; the listener is set
						// again on every shot.
						shot.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				            @Override
				            public void onCompletion(MediaPlayer mp) {                 
				                shell.start();
				            }
				        });
						buletSoundFlag = true; 
					}
				canvas.drawBitmap(
						bulet,
						buletX,
						screenHeight - enemyHeight
								+ (int) (enemyHeight * 0.11) - buletY, null);
				} else {
					if (!killDeerSoundFlag){
						killDeer.start();
						killDeerSoundFlag = true;
						deerLife--;
						
						// The score is sent on only when this hit takes the last life.
						Bundle bundle = new Bundle();
						bundle.putLong("points", points);
						if (deerLife == 0)
						{
							Intent intent = new Intent(main.this, game_over.class);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
							
						}
					}
				}

			}

			canvas.drawBitmap(enemy, enemyX, screenHeight - enemyHeight, null);

			deerFrame++;
			if (deerFrame == deer.length) {
				deerFrame = 0;
			}

			canvas.drawBitmap(deer[deerFrame], deerX + (int) (Math.random() * 0),
					deerY - 10, null);

			update();
		}

	}

}
