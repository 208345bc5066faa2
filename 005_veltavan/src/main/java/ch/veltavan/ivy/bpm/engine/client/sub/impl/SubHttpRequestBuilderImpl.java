/*
 * Applies HTTP choices directly to the Http settings of the owning builder's request, then returns
 * that same builder so the chain continues.
 */
package ch.veltavan.ivy.bpm.engine.client.sub.impl;

import ch.veltavan.ivy.bpm.engine.client.internal.CommonBpmRequest;
import ch.veltavan.ivy.bpm.engine.client.sub.SubHttpRequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.sub.SubRequestBuilder;

public final class SubHttpRequestBuilderImpl implements SubHttpRequestBuilder {

  private final SubRequestBuilderImpl builder;
  private final CommonBpmRequest.Http http;

  public SubHttpRequestBuilderImpl(SubRequestBuilderImpl builder) {
    this.builder = builder;
    // Keeps the request's own Http object, so changes made here take effect when the builder
    // executes.
    this.http = builder.request().http;
  }

  @Override
  public SubRequestBuilder disable() {
    http.disable();
    return builder;
  }

  @Override
  public SubRequestBuilder post() {
    http.post();
    return builder;
  }

}
