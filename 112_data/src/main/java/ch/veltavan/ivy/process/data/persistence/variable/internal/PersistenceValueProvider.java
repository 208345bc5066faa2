/*
 * Puts the persistence context of the current process model version into scripts as the member
 * named persistence, each time the request variables are set up.
 */
package ch.veltavan.ivy.process.data.persistence.variable.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.data.persistence.IPersistenceContext;
import ch.veltavan.ivy.process.data.persistence.PersistenceContextFactory;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

/**
 * Provides access to {@link IPersistenceContext} in scripts via `ivy.persistence`.
 */
public class PersistenceValueProvider implements RequestContextVariableValueProvider {

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException {
    // The version is looked up on every call rather than kept in a field, so the member follows
    // whichever process model version is current when the request is set up.
    var pmv = IProcessModelVersion.current();
    var persistence = PersistenceContextFactory.of(pmv);
    factory.setIvyMember("persistence", persistence);
  }

}
