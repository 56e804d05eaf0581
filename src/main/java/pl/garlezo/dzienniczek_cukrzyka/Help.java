package pl.garlezo.dzienniczek_cukrzyka;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

/**
 * Ekran pomocy: krotki opis obslugi ekranow. Caly tekst jest w layoucie activity_help
 * (napisy help_* w strings_pomoc.xml).
 */
public class Help extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.help_title));
	}
}
