/*
 * Application-wide managed bean scope for one process model version. Beans declared by another
 * version go to the application scope object that ProcessModelVersionScopeUtil returns for that
 * version.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.scope;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionScopeUtil;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionScoped;

import jakarta.inject.Inject;

@ProcessModelVersionScoped
public class IvyApplicationScope extends IvyScope {

  public static final String SCOPE_NAME = "ivyProjectApplicationScope";

  @Inject
  public IvyApplicationScope(IProcessModelVersion pmv) {
    super(SCOPE_NAME, pmv);
  }

  @Override
  protected IvyScope getScopeForPmv(IProcessModelVersion mBeanPmv) {
    return ProcessModelVersionScopeUtil.getScopedObject(mBeanPmv, IvyApplicationScope.class);
  }

}
