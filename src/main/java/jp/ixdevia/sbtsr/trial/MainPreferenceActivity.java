/*
 * Shows the settings screen built from the mainpreference XML. The back key opens MainActivity in
 * place of a plain return and finishes this screen.
 */
package jp.ixdevia.sbtsr.trial;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

/**
 *設定画面を表示するActivity
 */
public class MainPreferenceActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mainpreference);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Mainへ戻るボタンの処理
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();

			// Returns false after consuming back, so the default back handling never runs for this
			// key.
			return false;

		}
		else{
		return super.onKeyDown(keyCode, event);
		}
	}
}
