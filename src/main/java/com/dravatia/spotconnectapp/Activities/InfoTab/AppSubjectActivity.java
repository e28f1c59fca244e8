/*
 * Supplies the app help topics (SOS, help, check-in, track, FAQs) and the screen title to the
 * shared list in SelectSubjectActivity.
 */
package com.dravatia.spotconnectapp.Activities.InfoTab;

import com.velretor.spotconnect.app.R;

public class AppSubjectActivity extends SelectSubjectActivity {
    @Override
    public SelectSubjectActivity.Subject[] subjects() {
        // Each entry pairs a title string id with a body string id. Array order is the row order,
        // and the tapped position indexes into this array.
        SelectSubjectActivity.Subject[] subs = {
                new SelectSubjectActivity.Subject(R.string.sos_title, R.string.sos_text),
                new SelectSubjectActivity.Subject(R.string.help_title, R.string.help_text),
                new SelectSubjectActivity.Subject(R.string.checkin_title, R.string.checkin_text),
                new SelectSubjectActivity.Subject(R.string.track_title, R.string.track_text),
                new SelectSubjectActivity.Subject(R.string.app_faqs_title, R.string.app_faqs_text)
        };

        return subs;
    }

    @Override
    public int titleResource() { return R.string.info_tab_app_button; }
}
