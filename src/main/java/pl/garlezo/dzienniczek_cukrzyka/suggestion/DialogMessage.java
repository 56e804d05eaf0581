/*
 * Builds a title-less dialog from the dialog_message layout that shows a given title and
 * description. The ok button is public and gets no listener here, so the caller must attach one to
 * dismiss the dialog and act on it.
 */
package pl.garlezo.dzienniczek_cukrzyka.suggestion;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pl.garlezo.dzienniczek_cukrzyka.R;

public class DialogMessage extends Dialog {
    /*----------------------------------------------------------------------------------------------
    Internal
    ----------------------------------------------------------------------------------------------*/
    public Button ok;

    /*----------------------------------------------------------------------------------------------
    Initializer
    ----------------------------------------------------------------------------------------------*/
    public DialogMessage(Context context, String title, String description) {

        super(context);

        // define elements
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title feature must be requested before setContentView, which inflates the views
        // looked up below.
        setContentView(R.layout.dialog_message);

        this.ok = (Button) findViewById(R.dialog_message.ok);

        TextView titleView = (TextView) findViewById(R.dialog_message.title);
        TextView descriptionView = (TextView) findViewById(R.dialog_message.description);

        titleView.setText(title);
        descriptionView.setText(description);
    }
}
