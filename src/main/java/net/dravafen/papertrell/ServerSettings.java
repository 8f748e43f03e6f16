package net.dravafen.papertrell;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.Utils;

/**
 * Shows and saves the URL of the publisher's web service (debug builds start it from the login
 * screen). PapyrusBaseLibraryActivity.setWebserviceURL reads the saved URL.
 */
public class ServerSettings extends AppCompatActivity {

	/** key of the web service URL in PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES */
	public static final String WEBSERVICE_URL_KEY = "webserviceURL";

	private EditText txtWebserviceUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.server_settings);

		txtWebserviceUrl = findViewById(R.id.txtWebserviceUrl);
		txtWebserviceUrl.setText(getWebserviceURL(this));

		((Button) findViewById(R.id.btnSaveSettings)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = txtWebserviceUrl.getText().toString().trim();
				getSharedPreferences(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES, MODE_PRIVATE).edit()
						.putString(WEBSERVICE_URL_KEY, url).commit();
				PapyrusConst.WEBSERVICE_URL = url;
				Utils.Logd("ServerSettings", "WebserviceUrl " + url);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * The saved web service URL, or the default of R.string.webservice_url.
	 */
	public static String getWebserviceURL(Context context) {
		return context.getSharedPreferences(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES, Context.MODE_PRIVATE)
				.getString(WEBSERVICE_URL_KEY, context.getResources().getString(R.string.webservice_url));
	}
}
