/*
 * Declares one script member, "rest", typed as IRestClientContext; RestRequestVariableProvider
 * supplies its value per request.
 */
package ch.veltavan.ivy.rest.client.internal.variable;

import ch.veltavan.ivy.rest.client.IRestClientContext;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class RestVariableProvider implements IvyMemberVariableProvider
{
  /**
   * This is package-private so RestRequestVariableProvider sets the value under the same name.
   */
  static final String REST = "rest";

  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    ScriptVar rest = ScriptVar.create(REST, IRestClientContext.class);
    return Stream.of(rest);
  }

}
