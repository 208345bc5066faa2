/*
 * Parameters taken from the servlet parameter map, which holds query and URL-encoded form values.
 * TomcatMigrationUtil converts that map into the Object-valued map, and HttpRequestContext builds
 * this lazily through MAPPER.
 */
package ch.veltavan.ivy.webserver.internal.request;

import ch.veltavan.ivy.request.restricted.TomcatMigrationUtil;

import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

final class QueryAndFormRequestParameters extends RequestParameters
{
  public static final Function<HttpServletRequest, QueryAndFormRequestParameters> MAPPER =
                   QueryAndFormRequestParameters::new;

  private QueryAndFormRequestParameters(HttpServletRequest request)
  {
    super(TomcatMigrationUtil.convertFromStringArrayToObject(request.getParameterMap()));
  }
}
