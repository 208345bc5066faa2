/*
 * MyFaces bean destroyer that recognizes managed beans through IvyProjectRuntimeConfig and runs
 * each destruction with the bean's process model version pushed as current. The version is found
 * from the instance's class and pushed before the base destroy runs. It is popped in a finally
 * block, so a failing destroy still restores the previously current version.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.dialog.execution.jsf.controller.scope.IvyProjectRuntimeConfig;
import ch.veltavan.ivy.java.JavaConfigurationNavigationUtil;

import org.apache.myfaces.config.ManagedBeanDestroyer;
import org.apache.myfaces.config.annotation.LifecycleProvider;

/**
 * Enhances the {@link ManagedBeanDestroyer} implementation by pushing the {@link IProcessModelVersion}
 * of the bean's class as current process model version while the bean is destroyed.
 * Beans without a process model version are not destroyed.
 */
public class IvyManagedBeanDestroyer extends ManagedBeanDestroyer
{
  private final IApplicationConfigurationManager applicationConfigurationManager;

  public IvyManagedBeanDestroyer(LifecycleProvider lifecycleProvider)
  {
    super(lifecycleProvider, null);
    // Resolved once, at construction, from the global injector.
    applicationConfigurationManager = DiCore.getGlobalInjector().getInstance(IApplicationConfigurationManager.class);
  }

  @Override
  public boolean isManagedBean(String name)
  {
    // Looked up from the global injector on every call; when no config is available, no name
    // counts as a managed bean.
    IvyProjectRuntimeConfig ivyProjectRuntimeConfig = DiCore.getGlobalInjector().getInstance(IvyProjectRuntimeConfig.class);
    if (ivyProjectRuntimeConfig == null)
    {
      return false;
    }
    if (ivyProjectRuntimeConfig.getManagedBean(name) != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public void destroy(String name, Object instance)
  {
    // Null instances are skipped as well, so the base destroy never receives null.
    if (instance != null)
    {
      IProcessModelVersion processModelVersion = JavaConfigurationNavigationUtil.getProcessModelVersion(instance.getClass());
      if (processModelVersion != null)
      {
        applicationConfigurationManager.pushCurrentProcessModelVersion(processModelVersion);
        try
        {
          super.destroy(name, instance);
        }
        finally
        {
          applicationConfigurationManager.popCurentProcessModelVersion();
        }
      }
    }
  }
}
