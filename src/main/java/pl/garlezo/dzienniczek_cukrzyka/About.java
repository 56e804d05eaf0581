package pl.garlezo.dzienniczek_cukrzyka;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

/**
 * Ekran "O aplikacji": nazwa aplikacji i jej wersja (versionName z PackageManagera).
 */
public class About extends SherlockActivity {

	TextView tvName, // nazwa aplikacji
		tvVersion; // wersja

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.about_title));

		tvName = (TextView) findViewById(R.id.TVAboutName);
		tvVersion = (TextView) findViewById(R.id.TVAboutVersion);

		tvName.setText(R.string.app_name);

		// wersja pakietu, tak jak w ActivitySuggestion; jesli jej nie ma, zostaje samo "Wersja:"
		String version = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (pInfo.versionName != null)
				version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tvVersion.setText(getString(R.string.about_version) + " " + version);
	}
}
