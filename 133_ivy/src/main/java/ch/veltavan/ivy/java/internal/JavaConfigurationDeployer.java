/*
 * Calls updateRepositories on the class loader holder of the deployed process model version, and
 * then of each version related to it as DEPENDENT. The injected manager supplies the Java
 * configuration of each version, and deploy passes the deployed version and every dependent one
 * through the same private helper.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.IJavaConfigurationManager;

import java.util.List;

import javax.inject.Inject;

public class JavaConfigurationDeployer implements IProjectResourceDeployer
{
  @Inject
  private IJavaConfigurationManager manager;

  @Override
  public List<String> categories()
  {
    // This deployer is registered under the single category "engine".
    return List.of("engine");
  }

  @Override
  public int priority()
  {
    return -5000;
  }

  @Override
  public void deploy(IProcessModelVersion pmv, DeploymentContext context)
  {
    invalidateClassLoaderAndDataClasses(pmv);
    // Dependent versions are refreshed after the deployed one, in the order the relation lookup
    // returns them; a version with no dependents refreshes only itself.
    pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT).stream().forEach(this::invalidateClassLoaderAndDataClasses);
  }
  
  private void invalidateClassLoaderAndDataClasses(IProcessModelVersion pmv)
  {
    IJavaConfiguration javaConfig = manager.getJavaConfiguration(pmv);
    javaConfig.getClassLoaderHolder().updateRepositories();
  }
}
