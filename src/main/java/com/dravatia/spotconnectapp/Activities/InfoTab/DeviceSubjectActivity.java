/*
 * Supplies the device help topics (usage, batteries, LED, SOS button, FAQs) and the screen title
 * to the shared list in SelectSubjectActivity.
 */
package com.dravatia.spotconnectapp.Activities.InfoTab;

import com.velretor.spotconnect.app.R;

public class DeviceSubjectActivity extends SelectSubjectActivity {

    @Override
    public SelectSubjectActivity.Subject[] subjects() {
        // Each entry pairs a title string id with a body string id. Array order is the row order,
        // and the tapped position indexes into this array.
        SelectSubjectActivity.Subject[] subs = {
                new SelectSubjectActivity.Subject(R.string.usage_title, R.string.usage_text),
                new SelectSubjectActivity.Subject(R.string.batteries_title, R.string.batteries_text),
                new SelectSubjectActivity.Subject(R.string.led_title, R.string.led_text),
                new SelectSubjectActivity.Subject(R.string.sos_button_title, R.string.sos_button_text),
                new SelectSubjectActivity.Subject(R.string.faqs_title, R.string.faqs_text)
        };

        return subs;
    }

    @Override
    public int titleResource() { return R.string.info_tab_device_button; }

}
