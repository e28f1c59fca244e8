/*
 * Single callback that delivers a response together with the id its request method returned.
 */
package com.brisalor.Web;

public interface BrisaLorListener {
  public void apiDidReceiveResponse(final BrisaLorResponse response, final int connectionId);
}
