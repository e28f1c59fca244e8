/*
 * Checks the response wrapper class on two bodies, each placed in a 200 reply. For a normal body,
 * json() gives the object inside the "response" envelope. For an error body, error() exposes the
 * code and text, and the code E-0328 makes isUnauthorized() true.
 */
package com.brisalor.Web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrisaLorResponseTest {

    /**
     * Wraps the body in an HTTP/1.1 200 response with a UTF-8 entity, so each test varies only the
     * body.
     */
    private static BrisaLorResponse response(String body) throws Exception {
        BasicHttpResponse http = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        http.setEntity(new StringEntity(body, "UTF-8"));
        return new BrisaLorResponse(http);
    }

    @Test
    public void bodyIsReadFromInsideTheEnvelope() throws Exception {
        BrisaLorResponse r = response("{\"response\":{\"userResponse\":{\"user\":{\"userName\":\"hiker\"}}}}");
        assertTrue(r.wasSuccessful());
        assertFalse(r.hasErrors());
        assertEquals("hiker", r.json().getJSONObject("userResponse").getJSONObject("user").getString("userName"));
    }

    @Test
    public void errorBodyGivesCodeAndTextAndE0328IsUnauthorized() throws Exception {
        // The error comes as a single object, not an array, and the description is not asserted.
        BrisaLorResponse r = response("{\"response\":{\"errors\":{\"error\":"
                + "{\"code\":\"E-0328\",\"text\":\"Unauthorized\",\"description\":\"Sign in again\"}}}}");
        assertTrue(r.hasErrors());
        assertEquals("E-0328", r.error().getCode());
        assertEquals("Unauthorized", r.error().getText());
        assertTrue(r.isUnauthorized());
    }
}
