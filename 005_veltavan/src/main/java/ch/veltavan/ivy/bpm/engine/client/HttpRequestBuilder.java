/*
 * Sets an HTTP request option, then returns to the RequestBuilder for further chaining.
 */
package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.api.PublicAPI;

@PublicAPI
public interface HttpRequestBuilder {

  @PublicAPI
  RequestBuilder disable();

  @PublicAPI
  RequestBuilder post();

}
