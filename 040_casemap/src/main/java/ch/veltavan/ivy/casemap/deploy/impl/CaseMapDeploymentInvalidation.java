/*
 * Clears the case map repository for a process model version after a deployment, and does the same
 * after a designer deployment by delegating to after.
 */
package ch.veltavan.ivy.casemap.deploy.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapRepository;
import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;

public class CaseMapDeploymentInvalidation implements DeploymentInvalidation {
  @Override
  public void after(IProcessModelVersion pmv) {
    ICaseMapRepository.getInstance().clear(pmv);
  }

  @Override
  public void afterDesigner(IProcessModelVersion pmv) {
    after(pmv);
  }
}
