/*
 * Opens a chooser to send a feedback email, with the recipient and subject taken from string
 * resources and a fixed version tag appended to the subject.
 */
package com.vallavio.android.flashcards.about;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallavio.android.flashcards.R;

public class AboutUtils {
    public static void startReportEmailIntent(Context context) {
        Intent emailIntent =
                new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.about_contact_email_2)});


        emailIntent.putExtra(
                Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedback_email_subject) + " (ver: 11.0.2, 151)");

        try {
            context.startActivity(Intent.createChooser(emailIntent,
                    "Send mail..."));

        } catch (Exception e) {
            // A failure to start the chooser is only logged, so the caller gets no error and
            // nothing is shown.
            Log.e("ERROR", e.toString());
        }
    }
}
