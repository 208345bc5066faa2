/*
 * Declares the ivy members "request" and "response" with their types and help text, as metadata
 * only. Their values are set elsewhere, for example by RequestValueProvider.
 */
package ch.veltavan.ivy.request.internal.variable;

import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class RequestVariablesProvider implements IvyMemberVariableProvider
{
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    // The help text is the description attached to the declared member; it does not affect the
    // value.
    ScriptVar request = ScriptVar.create("request", IProcessModelVersionRequest.class)
            .helpText("The currently executed process request.");
    ScriptVar response = ScriptVar.create("response", IResponse.class)
            .helpText("The response for the currently executed request.");
    // The stream yields exactly these two members, request first.
    return Stream.of(request, response);
  }
}
