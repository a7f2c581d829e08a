/*
 * Shows the app's version name and a button that opens the app's listing URI in a viewing app. The
 * back key opens MainActivity in place of a plain return and finishes this screen.
 */
package jp.ixdevia.sbtsr.trial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 *バージョン情報を表示するためのActivity
 */
public class VersionActivity extends Activity implements View.OnClickListener {
	private String versionName;
	private Button checkLatestButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);
		try {
			// If the package lookup fails, versionName stays null and the version text is left as
			// the layout defines it. The button is still wired up after the catch.
			PackageInfo pa = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = pa.versionName;
			TextView version = findViewById(R.id.version_version);
			version.setText("Version:" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		checkLatestButton = findViewById(R.id.version_checkLatestButton);
		checkLatestButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		// Only the check-latest button is handled; clicks from any other view do nothing.
		if (v.equals(checkLatestButton)) {
			Uri uri = Uri.parse("https://market.android.com/details?id=jp.ixdevia.sbtsr.trial");
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}
	}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			//Mainへ戻るボタンの処理
			if (keyCode == KeyEvent.KEYCODE_BACK){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();

				// Returns false after consuming back, so the default back handling never runs
				// here.
				return false;

			}
			else{
			return super.onKeyDown(keyCode, event);
			}
		}
}
