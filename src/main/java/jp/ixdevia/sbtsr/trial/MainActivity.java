/*
 * Runs the main screen: it loads the layout, gets the vibrator and sensor services, and on each
 * resume reads the saved menu-panel flag and passes it to an ActivityPoster started on a new
 * thread. This class reads the renderer, GL view, orientation controller and scroll tracker fields
 * but never assigns them. onPause catches NullPointerException around each teardown step that uses
 * them. Pausing stores the panel's visibility, stops the renderer, unregisters the sensor listener
 * and then finishes the activity, so each pause ends this instance.
 */
package jp.ixdevia.sbtsr.trial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class MainActivity extends Activity {

	GLSurfaceView glView;

	Handler handler = new Handler();

	private int menuState = -1;

	private SensorManager sensorManager;
	OrientationController orientationController;
	ScrollTracker scrollTracker;

	SceneRenderer renderer;

	Vibrator vibrator;

	private SharedPreferences uiPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ldn);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

		Log.i("MainActivity", "Signature:6" + 4);
	}

	@Override
	public void onDestroy(){
		Log.d("MainActivity", "onDestroy called");

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){

		case KeyEvent.KEYCODE_MENU:
			try{
	    	LinearLayout menu = findViewById(R.id.main_menuLayout);
				//調べて
	    	if(menu.getVisibility() == View.VISIBLE){
	    		//消すっ！
	    		menu.setVisibility(View.GONE);
	    	}else{
	    		//出すっ
	    		menu.setVisibility(View.VISIBLE);
	    	}
			}catch(NullPointerException e){
    		//Main Menu not initalized...
    	}
			break;
		default:
			super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each teardown step has its own try block, so a field that is still null, for example
		// when a pause arrives before setup, does not skip the steps after it.
		try{
		if(uiPreferences != null){
			SharedPreferences.Editor editor = uiPreferences.edit();
			// The menu's visibility is stored under the key that onResume reads back; commit
			// writes it synchronously before the activity finishes.
			editor.putBoolean("isMainPanelLeftOpened", (findViewById(R.id.main_menuLayout).getVisibility() == View.VISIBLE));
			editor.commit();
		}
		}catch(NullPointerException e){
		}
		try{
		renderer.stopScheduler();
		renderer.savePreferences();
		}catch(NullPointerException e){
		}
		try{
		  glView.onPause();
		  }catch(NullPointerException e){
		  }
		try{
			sensorManager.unregisterListener(orientationController);
		}catch(NullPointerException e){
		}

		// Every pause finishes the activity, so this instance is not kept to be resumed later.
		finish();

	}

	@Override
	public void onRestart(){
		Log.d("MainActivity", "onRestart called");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		uiPreferences = getSharedPreferences("UiSettings", Context.MODE_PRIVATE);
		// This defaults to true until onPause has stored the panel's visibility once.
		boolean isMainPanelLeftOpened = uiPreferences.getBoolean("isMainPanelLeftOpened", true);

		new Thread(new ActivityPoster(this, isMainPanelLeftOpened, this)).start();
	}


	@Override
	public void onStart(){
		Log.d("MainActivity", "onStart called");
		super.onStart();
	}
	@Override
	public void onStop(){
		Log.d("MainActivity", "onStop called");
		super.onStop();
	}


	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches are forwarded only once the GL view exists. A ScrollLimitException from the
		// tracker becomes a 200 ms vibration instead of a scroll.
		if(glView != null){
			try{
				scrollTracker.handleTouch(e);
			}catch(ScrollLimitException ex){
				vibrator.vibrate(200);
			}
		}
		return true;
	}


}
