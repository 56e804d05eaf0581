/*
 * Shows a form for sending a suggestion, with a category spinner, a message body and an email
 * field filled in from the launching intent. Pressing send with an empty body just closes the
 * screen. Otherwise the app version, category, body and email are packed into a JSON object and
 * passed to Core.sendPostJson, and the reply's "message" and "errors" fields are shown in a
 * DialogMessage. Closing that dialog or pressing cancel switches back to portrait orientation and
 * finishes the activity, while the form itself follows the sensor orientation.
 */
package pl.garlezo.dzienniczek_cukrzyka.suggestion;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONException;
import org.json.JSONObject;

import pl.garlezo.dzienniczek_cukrzyka.R;

public class ActivitySuggestion extends Activity {
    /*---------------------------------------------------------------------------------------------
    Internal
    ---------------------------------------------------------------------------------------------*/
    public ActivitySuggestion activity;

    public Spinner spinner;
    public Button send, cancel;
    public EditText body, email;

    String token;

    /*----------------------------------------------------------------------------------------------
    Initializer
    ----------------------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the anonymous listeners below can pass the activity as a Context to Core and
        // DialogMessage, because inside a listener this refers to the listener.
        activity = this;

        // get values stored in intent
        String userEmail = getIntent().getExtras().getString("email");

        // define elements
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title feature has to be requested before setContentView, so these two steps must
        // stay in this order.
        setContentView(R.layout.activity_suggestion);

        send = (Button) findViewById(R.activity_suggestion.send);
        cancel = (Button) findViewById(R.activity_suggestion.cancel);

        body = (EditText) findViewById(R.activity_suggestion.body);
        email = (EditText) findViewById(R.activity_suggestion.email);

        // The email comes from the launching intent's extras, so the intent must carry extras,
        // since getExtras() returns null when there are none.
        email.setText(userEmail);

        // populate spinner
        spinner = (Spinner) findViewById(R.activity_suggestion.select);

        // The spinner entries come from the suggestions string array, in resource order, and the
        // selected position later becomes the suggestion type id.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.suggestions, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // handle send
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sugestionBody = body.getText().toString();

                // An empty body sends nothing and closes the form without the portrait reset that
                // the dialog and cancel paths perform.
                if (sugestionBody.length() == 0) {
                    finish();
                } else {
                    JSONObject sugestion = new JSONObject();

                    // get version of package
                    String version = "";

                    // If the package lookup fails, version stays empty and the subject ends with
                    // "wer.:" with nothing after it.
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        version = pInfo.versionName;

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // build json
                    try {
                        // Type ids are one-based: the first spinner entry, at position 0, is sent
                        // as 1, and the third is sent as 3.
                        sugestion.put("sugestion_type_id", spinner.getSelectedItemPosition() + 1);
                        sugestion.put("subject", "[CukrzycowaApka] wer.:" + version);
                        sugestion.put("body", sugestionBody);
                        sugestion.put("email", email.getText().toString());

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // send matter
                    JSONObject returnObject = Core.sendPostJson(activity, sugestion, getString(R.string.post_sugestion), "");
                    // The reply's message becomes the dialog title and its errors become the
                    // description; optString gives an empty string for a missing key.
                    final DialogMessage dialogMessage = new DialogMessage(activity, returnObject.optString("message"), returnObject.optString("errors"));

                    // handle custom dialog - logic
                    dialogMessage.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogMessage.dismiss();
                            // return to portrait orientation
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                            finish();
                        }
                    });

                    // show elements
                    dialogMessage.show();
                }
            }
        });

        // handle cancel
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // return to portrait orientation
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                finish();
            }
        });

        // let orientation follow the sensor
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /*----------------------------------------------------------------------------------------------
    Override
    ----------------------------------------------------------------------------------------------*/
    @Override
    protected void onDestroy() {
        // These lifecycle overrides only delegate to Activity and add no behaviour.
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
