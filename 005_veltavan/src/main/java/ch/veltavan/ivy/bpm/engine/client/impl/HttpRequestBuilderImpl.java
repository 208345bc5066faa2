/*
 * Adjusts the HTTP settings of the request owned by a request builder, and hands that builder back
 * so the call chain can continue.
 */
package ch.veltavan.ivy.bpm.engine.client.impl;

import ch.veltavan.ivy.bpm.engine.client.HttpRequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.RequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.internal.CommonBpmRequest;

public class HttpRequestBuilderImpl implements HttpRequestBuilder
{
  private final RequestBuilder builder;
  private final CommonBpmRequest.Http http;

  public HttpRequestBuilderImpl(RequestBuilderImpl builder)
  {
    this.builder = builder;
    // The settings object is taken from the builder's own request, so disable and post change what
    // that builder executes later.
    this.http = builder.request().http;
  }

  @Override
  public RequestBuilder disable()
  {
    http.disable();
    return builder;
  }

  @Override
  public RequestBuilder post()
  {
    http.post();
    return builder;
  }
}
