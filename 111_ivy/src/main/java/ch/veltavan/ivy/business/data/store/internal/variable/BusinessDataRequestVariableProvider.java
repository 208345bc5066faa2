/*
 * Binds the script member named repo in each request context to whatever
 * BusinessDataRepository.current() returns when setVariables is called.
 */
package ch.veltavan.ivy.business.data.store.internal.variable;

import ch.veltavan.ivy.business.data.store.BusinessDataRepository;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

public class BusinessDataRequestVariableProvider implements RequestContextVariableValueProvider {
  @Override
  public void setVariables(RequestContextFactory contextFactory) throws IvyScriptException {
    // Uses the same literal name as RepoVariableProvider.REPO, written out separately here.
    contextFactory.setIvyMember("repo", BusinessDataRepository.current());
  }
}
