package com.velretor.spotconnect.app.ui.activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The setup of the screen tests that run on hiker's phone: signed in before each test, closed after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInPhone {
    protected Phone phone;

    @Before
    public void signIn() throws Exception {
        phone = new Phone();
    }

    @After
    public void close() throws Exception {
        phone.close();
    }
}
