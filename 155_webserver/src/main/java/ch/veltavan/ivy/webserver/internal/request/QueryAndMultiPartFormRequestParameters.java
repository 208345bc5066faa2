/*
 * Query, form and uploaded-file parameters, parsed by ParameterHandler into the given upload
 * directory. It has no mapper and is built only through create, which HttpRequestContext calls on
 * first demand.
 */
package ch.veltavan.ivy.webserver.internal.request;

import ch.veltavan.util.IvyRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

final class QueryAndMultiPartFormRequestParameters extends RequestParameters
{
  private QueryAndMultiPartFormRequestParameters(Map<String,Object> parameters)
  {
    super(parameters);
  }

  static QueryAndMultiPartFormRequestParameters create(HttpServletRequest request, File fileUploadDirectory)
  {
    try
    {
      var parameters = ParameterHandler.getHttpPostAndGetParametersAndPostedFiles(request, fileUploadDirectory);
      return new QueryAndMultiPartFormRequestParameters(parameters);
    }
    catch (IOException ex)
    {
      // Wraps the checked IOException so create can run inside a Supplier, which cannot throw
      // checked exceptions.
      throw new IvyRuntimeException(ex);
    }
  }

}
