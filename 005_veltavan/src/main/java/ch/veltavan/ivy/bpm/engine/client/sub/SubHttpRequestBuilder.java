/*
 * Chooses HTTP handling for a sub-process call and returns the builder for chaining.
 */
package ch.veltavan.ivy.bpm.engine.client.sub;

import ch.veltavan.api.PublicAPI;

@PublicAPI
public interface SubHttpRequestBuilder {

  @PublicAPI
  SubRequestBuilder disable();

  @PublicAPI
  SubRequestBuilder post();
}
