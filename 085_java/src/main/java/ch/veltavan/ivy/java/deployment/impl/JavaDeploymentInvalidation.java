/*
 * Runs after a deployment invalidation of a process model version: it rebuilds the class path
 * repositories of that version's project.
 */
package ch.veltavan.ivy.java.deployment.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;
import ch.veltavan.ivy.java.IJavaConfiguration;

public class JavaDeploymentInvalidation implements DeploymentInvalidation
{
  @Override
  public void after(IProcessModelVersion pmv)
  {
    IJavaConfiguration javaConfig = IJavaConfiguration.of(pmv.project());
    var holder = javaConfig.getClassLoaderHolder();
    holder.updateRepositories();
    // Recurses into each dependent version, so the refresh spreads down the whole dependency
    // chain.
    pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT).stream().forEach(this::after);
  }

}
