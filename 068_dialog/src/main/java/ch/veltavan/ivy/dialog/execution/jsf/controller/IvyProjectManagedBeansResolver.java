/*
 * Managed bean resolver that, while a process model version is current, resolves beans from
 * IvyProjectRuntimeConfig, fetched through Sudo from the global injector; otherwise it uses the
 * MyFaces runtime configuration.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.execution.jsf.controller.scope.IvyProjectRuntimeConfig;
import ch.veltavan.ivy.security.exec.Sudo;

import javax.el.ELContext;

import org.apache.myfaces.config.RuntimeConfig;
import org.apache.myfaces.el.unified.resolver.ManagedBeanResolver;

public class IvyProjectManagedBeansResolver extends ManagedBeanResolver
{
  @Override
  protected RuntimeConfig runtimeConfig(ELContext context)
  {
    if (IProcessModelVersion.current() != null)
    {
      return Sudo.get(() -> DiCore.getGlobalInjector().getInstance(IvyProjectRuntimeConfig.class));
    }
    return super.runtimeConfig(context);
  }
}
