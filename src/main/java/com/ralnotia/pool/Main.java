package com.ralnotia.pool;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.PromoteDialog;
import com.doodlemobile.gamecenter.ui.KeyFilter;
import com.ralnotia.pool.rules.Collision;
import com.ralnotia.pool.rules.PlayerState2;
import com.ralnotia.pool.rules.Physics;
import com.ralnotia.pool.rules.Rack;
import com.ralnotia.pool.game.GameMode;
import com.ralnotia.pool.menu.LevelSelectScreen;
import com.ralnotia.pool.menu.MainMenuScreen;
import com.ralnotia.pool.menu.TableScreen;
import com.flurry.android.FlurryAgent;
import com.privalor.basket.GameActivity;
import com.privalor.basket.GameView;
import com.privalor.basket.Scale;
import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.a.Texture;
import com.privalor.basket.opengl.GLWrapper;
import com.privalor.basket.opengl.GLWrapperCompat;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.scene.Viewport;
import com.privalor.basket.sound.SoundManager;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.good.man.PinYin4;

public class Main extends GameActivity {
	
	public TableScreen gameScene;
	public MainMenuScreen menuScene;
	private Physics challenge;
	public Rack eightBall;
	public Collision tutorial;
	public PlayerState2 nineBall;
	private GoogleAnalyticsTracker analytics;
	private LevelSelectScreen levelSelectScene;
	public boolean guided = false;

	/**
	 * Layer that is given the view size.
	 */
	private Viewport viewport;
	public static int screenWidth;
	public static int screenHeight;
	private static float viewWidth;
	private static float viewHeight;
	/**
	 * The dimension of a screen pixel, in dp. For example, this is 1.0 for
	 * 160dpi devices, and 2.0 for 320dpi devices.
	 */
	private static float density;

	/**
	 * Indicates that if the game needs to scale to fit the designated screen
	 * size. This is <code>false</code> only when the screen height is exactly
	 * 480 and the width is at least the designated one, then views will be
	 * drawn at 1:1 scale without scaling. Otherwise this is <code>true</code>.
	 */
	private boolean scaleToFit = false;

	private int level;
	private int round;

	/**
	 * Initial the view size and scaling factor with screen size.
	 */
	private void applyScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;

		scaleToFit = h != 480;

		viewHeight = 480.0F;
		// The view height is fixed at 480, and the width keeps the screen's aspect ratio.
		viewWidth = 480.0F / h * w;
		// Views narrower than 720 are widened to 720, and the height grows by the same factor, so
		// aspect is kept.
		if (viewWidth < 720) {
			scaleToFit = true;
			
			viewHeight = 720.0F / viewWidth * viewHeight;
			viewWidth = 720.0F;
		}

		// Every scene and the viewport must get the new view size. The viewport must already
		// exist, which onCreate ensures.
		gameScene.onSurfaceChanged(viewWidth, viewHeight);
		menuScene.onSurfaceChanged(viewWidth, viewHeight);
		viewport.setViewSize(viewWidth, viewHeight);
		levelSelectScene.onSurfaceChanged(viewWidth,viewHeight);
		
		if (scaleToFit) {
			Scale.x = viewWidth / screenWidth;
			Scale.y = viewHeight / screenHeight;
		} else {
			Scale.y = Scale.x = 1.0F;
		}
		SpriteRenderer.viewChanged = true;

	}

	/**
	 * Start the next round. If no round remains, a GameOverTask runs on the
	 * UI thread.
	 */
	public final void advanceRound() {
		// Round 30 is the last one, and advancing past it ends the game instead of loading.
		if (round + 1 > 30) {
			runOnUiThread(new GameOverTask(this));
		} else {
			startLevel(level, round + 1);
		}
	}

	@Override
	public final void onInput(int pointerId) {
		if (gameScene == currentScreen) {
			gameScene.onTouchDown(pointerId);
		} else if (menuScene == currentScreen) {
			menuScene.onTouch(pointerId);
		} else {
			levelSelectScene.dispatchTouch(pointerId);
		}
	}

	/**
	 * Generate and start a new level, or a new round under current level.
	 * 
	 * @param level
	 *            The index of level. Zero based.
	 * @param round
	 *            The index of round. One based.
	 */
	public final void startLevel(int level, int round) {
		LevelLoader.reset();
		// The loader is reset first so the new layout does not mix with leftover state.
		String layoutData = LevelLoader.loadLayout(this, round, level);
		if (challenge.loadLevel(level, round, layoutData)) {
			// Level and round are stored only on a successful load. After a failure they keep the
			// last playable values.
			this.level = level;
			this.round = round;
			switchScreen(challenge);
		} else {
			runOnUiThread(new LevelFailTask(this));
		}
	}

	/**
	 * Switch different states of game.
	 * 
	 * @param mode
	 *            the mode to be set for basic logic.
	 */
	public final void switchScreen(GameMode mode) {
		gameScene.setMode(mode);
		// Only the challenge takes the theme of the selected stage. Every other mode uses -1.
		if (mode == challenge) {
			gameScene.setTableTheme(levelSelectScene.getSelectedStage());
		} else {
			gameScene.setTableTheme(-1);
		}
		gameScene.resetTable();
		setCurrentScreen(gameScene);
	}

	@Override
	public final void setCurrentScreen(Scene screen) {
		super.setCurrentScreen(screen);
		if (screen instanceof MainMenuScreen) {
			((MainMenuScreen) screen).onResume();
		}
	}

	@Override
	public final void drawFrame(GLWrapper gl) {
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public final void surfaceChanged(GLWrapper gl, int w, int h) {
		super.surfaceChanged(gl, w, h);

		applyScreenSize(w, h);
	}

	@Override
	public final void drawFrameCompat(GLWrapperCompat gl) {
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public final void surfaceChangedCompat(GLWrapperCompat gl, int w, int h) {
		super.surfaceChangedCompat(gl, w, h);

		applyScreenSize(w, h);
	}

	/**
	 * Call this once the game is done.
	 * 
	 * @return How many stars should appear on that interface.
	 */
	public final int awardStars(int score) {
		int star;
		// Rounds 1 to 10 of level 0 need 25000 or 50000. This branch tests level, while the next
		// one tests the challenge's round.
		if(level == 0 && round < 11) {
			star = 1;
			if(score >= 50000) {
				star = 3;
			} else if(score >= 25000) {
				star = 2;
			}
		} else if(challenge.getRound() < 11) {
			star = 1;
			if(score >= 70000) {
				star = 3;
			} else if(score >= 35000) {
				star = 2;
			}
		} else {
			// At least one star is always awarded, even for a score of 0.
			star = 1;
			if(score >= 90000) {
				star = 3;
			} else if(score >= 50000) {
				star = 2;
			}
		}
		
		if (levelSelectScene != null) {
			// The round is one based, so round - 1 turns it into a zero-based slot.
			levelSelectScene.saveScore(level, round - 1, score, star);
		}
		return star;
	}

	public final void showLevelSelect() {
		ScreenNav.leaveScreen();
		levelSelectScene.refreshStageStats();
		
		
		levelSelectScene.showLevels(levelSelectScene.getSelectedStage());
		setCurrentScreen(levelSelectScene);
	}
	public final void showMenu() {
		ScreenNav.leaveScreen();
		ScreenNav.enterMenu();
		setCurrentScreen(menuScene);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		PinYin4.getString(getApplicationContext());
		density = getResources().getDisplayMetrics().density;

		// The surface and its viewport layer are set before super.onCreate runs.
		surface = GameView.create(this);
		surface.addLayer(viewport = new Viewport());

		super.onCreate(savedInstanceState);

		// SDK_INT is read by reflection, and ECLAIR (5) is used if the lookup throws.
		int sdkInt = Build.VERSION_CODES.ECLAIR;
		try {
			Field sdkIntField = Build.VERSION.class.getField("SDK_INT");
			sdkInt = (Integer) sdkIntField.get(new Build.VERSION());
		} catch (Exception e) {
		}

		// GINGERBREAD (API level 9) and above get linear texture filtering, and older ones get
		// nearest.
		if (sdkInt >= Build.VERSION_CODES.GINGERBREAD) {
			Texture.filter = GL10.GL_LINEAR; // Set filters.
		} else {
			Texture.filter = GL10.GL_NEAREST; // Set filters.
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		eightBall = new Rack();

		nineBall = new PlayerState2();
		menuScene = new MainMenuScreen(this);
		
		gameScene = new TableScreen(this);
		nineBall.setTable(gameScene);
		challenge = new Physics();
		challenge.setTable(gameScene);
		tutorial = new Collision();
		tutorial.setTable(gameScene);
		
		levelSelectScene = new LevelSelectScreen(this);
		
		
		// These keys and defaults must match what onStop writes. Music defaults off and sound
		// defaults on.
		SharedPreferences prefs = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		SoundManager.setMusicEnabled(prefs.getBoolean("Music", false));
		SoundManager.setSoundEnabled(prefs.getBoolean("Sound", true));
		menuScene.difficulty = prefs.getInt("Difficulty", 0);
		menuScene.showAimLine = prefs.getBoolean("ShowAimLine", false);
		gameScene.showAimLine = menuScene.showAimLine;
		guided = prefs.getBoolean("Guided", false);
		menuScene.updateIndicators();
		
		setCurrentScreen(menuScene);

		SoundManager.init(this);
		SoundManager.prepare();
		SoundManager.loadSound(0, this, R.raw.strike);
		SoundManager.loadSound(1, this, R.raw.whitepocket);
		SoundManager.loadSound(2, this, R.raw.blackpocket);
		SoundManager.loadSound(3, this, R.raw.nine);
		SoundManager.loadSound(5, this, R.raw.twelvepocket);
		SoundManager.loadSound(4, this, R.raw.eight);

		// Set up Google analytics ...
		try {
			analytics = GoogleAnalyticsTracker.getInstance();
			analytics.start("YOUR_GA_ACCOUNT_ID", this);
			analytics.trackPageView("/Pool");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			DoodleMobileSettings.init(this);
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			ScreenNav.init(this);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		PinYin4.prepare();
		PinYin4.run();
	}
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			// Only id 980002 makes a dialog, and any other id returns null.
			case 980002:
					dialog = new PromoteDialog(this, R.style.PromoteDlg);
					break;
		}
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Assets.release();
		// A score is submitted only when the table screen is showing and the match status is not
		// 4.
		if(gameScene == currentScreen && gameScene.table.state.state != 4) {
			menuScene.submitScore(gameScene.table.state.scores[0]);
		}
		analytics.stop();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyFilter.handleKey(keyCode)) {
			return true;
		}
		// BACK reaches the default handler only from menu page 0. Every other path returns false
		// without calling super, so the activity stays open.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			
			if (menuScene == currentScreen) {
				if(menuScene.currentPage == 0) {
					return super.onKeyDown(keyCode, event);
				} else {
					menuScene.onClick(10);
					return false;
				}				
			} else if (gameScene == currentScreen) {
				gameScene.onBackPressed();
				return false;
			} else {
				if(currentScreen == levelSelectScene)
				{
					levelSelectScene.onClick(2);
				}
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a running table game is paused, and other screens are left as they are.
		if(gameScene == currentScreen)
		gameScene.pauseGame();
	
	}

	private boolean focused = false;

	@Override
	public void onResume() {
		// Sound resumes here only if the window already has focus. Otherwise onWindowFocusChanged
		// resumes it when focus arrives.
		if (focused) {
			SoundManager.resume();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		DoodleMobile.onStart(this);
		// Started here, as onStop ends them, so they run again after the app returns.
		DoodleMobileAnaylise.start(this);
		ScreenNav.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Save user settings.
		SharedPreferences prefs = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();		
		e.putBoolean("Sound", SoundManager.isSoundEnabled());
		e.putBoolean("Music", SoundManager.isMusicEnabled());
		e.putBoolean("Guided", guided);
		e.putInt("Difficulty", menuScene.difficulty);
		e.putBoolean("ShowAimLine", menuScene.showAimLine);		
		// commit writes the settings at once and blocks until the write is done.
		e.commit();
		
		DoodleMobileAnaylise.end();
		ScreenNav.stop();
		
		FlurryAgent.onEndSession(this);
	}

	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		focused = hasFocus;

		if (focused) {
			SoundManager.resume();
		} else {
			SoundManager.pause();
		}
	}
}
