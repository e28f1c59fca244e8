/*
 * Opens HttpActivity signed in, clicks every clickable view in it and checks that standard output
 * carries a printed line for each of four results: a group id, a carrier name, a user's business
 * unit and a predefined message id.
 */
package com.velretor.spotconnect.app;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.velretor.spotconnect.app.activity.HttpActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

// The API test page, which nothing starts: each entry makes its web call and prints what came back.
public class HttpActivityTest extends SignedInTest {

    @Test
    public void eachEntryRunsItsCallAgainstTheApiAndPrintsTheResult() {
        HttpActivity page = start(HttpActivity.class);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Standard output is redirected into a buffer so the page's printed results can be read
        // back; the finally block restores it even if a click throws.
        System.setOut(new PrintStream(printed, true));
        try {
            clickAll(page.getWindow().getDecorView());
        } finally {
            System.setOut(out);
        }
        String shown = printed.toString();
        assertTrue(shown, shown.contains("GroupEntity.getGroupId() : "));
        assertTrue(shown, shown.contains("wrEntity.getCarrierName : [ 0] Northwind Mobile"));
        assertTrue(shown, shown.contains("userInfoEntity.getBussinessUnit() : "));
        assertTrue(shown, shown.contains("predef.getMsgId : "));
    }

    /** Clicks every clickable view in the order of the layout. */
    private static void clickAll(View view) {
        // A view is clicked before its children, so the clicks follow a depth-first walk of the
        // layout.
        if (view.hasOnClickListeners()) click(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickAll(((ViewGroup) view).getChildAt(i));
    }
}
