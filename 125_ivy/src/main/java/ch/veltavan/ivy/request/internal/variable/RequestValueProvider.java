/*
 * Publishes the current request and response to scripts, each both as a plain variable and as an
 * ivy member with the same name.
 */
package ch.veltavan.ivy.request.internal.variable;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

public class RequestValueProvider implements RequestContextVariableValueProvider
{

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    IRequest request = IRequest.current();
    // The same object is registered twice, under the same name, in both places, so scripts reach
    // one instance either way.
    factory.setVariable("request", request);
    factory.setIvyMember("request", request);

    // The response is fetched independently of the request, so nothing here ties the two together.
    IResponse response = IResponse.current();
    factory.setVariable("response", response);
    factory.setIvyMember("response", response);
  }

}
