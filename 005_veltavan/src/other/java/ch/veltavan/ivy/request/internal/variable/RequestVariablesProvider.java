/*
 * Declares the script variables request and response, typed as ProjectRequest and IResponse, each
 * with help text. Only their names, types and descriptions are given here, not their values.
 */
package ch.veltavan.ivy.request.internal.variable;

import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.ProjectRequest;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

/**
 * Provides 'request' and 'response' variables
 */
public class RequestVariablesProvider implements IvyMemberVariableProvider
{
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    var request = IvyMemberVariableProvider.ScriptVar.create("request", ProjectRequest.class)
            .helpText("The currently executed process request.");
    var response = IvyMemberVariableProvider.ScriptVar.create("response", IResponse.class)
            .helpText("The response for the currently executed request.");
    // The stream is rebuilt on each call, so each caller gets fresh ScriptVar instances.
    return Stream.of(request, response);
  }
}
