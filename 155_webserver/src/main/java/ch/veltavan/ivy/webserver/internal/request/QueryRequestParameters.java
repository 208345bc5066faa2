/*
 * Query-string parameters only, parsed by ParameterHandler and built lazily through MAPPER
 * registered in HttpRequestContext.
 */
package ch.veltavan.ivy.webserver.internal.request;

import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

final class QueryRequestParameters extends RequestParameters
{
  public static final Function<HttpServletRequest, QueryRequestParameters> MAPPER =
          QueryRequestParameters::new;

  private QueryRequestParameters(HttpServletRequest request)
  {
    super(ParameterHandler.getHttpGetParameters(request));
  }
}
