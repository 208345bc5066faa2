/*
 * A JSF application configuration locater for ivy projects. When it receives its manager, it
 * registers the ivy method and property resolvers for the manager's project. On startLocating it
 * offers one implicit-runtime provider. stopLocating has nothing to undo, because that provider
 * set never changes.
 */
package ch.veltavan.ivy.dialog.jsf.appconfig;

import ch.veltavan.ivy.dialog.jsf.el.IvyDTMethodResolver;
import ch.veltavan.ivy.dialog.jsf.el.IvyDTPropertyResolver;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.core.jsfappconfig.AbstractJSFAppConfigLocater;
import org.eclipse.jst.jsf.core.jsfappconfig.IJSFAppConfigProvider;
import org.eclipse.jst.jsf.core.jsfappconfig.internal.IJSFAppConfigManager;

/**
 * Register additional JSF Resolvers, i.e. to evaluate
 * ivy Dialog Technology.
 *
 */
@SuppressWarnings("restriction")
public class IvyImplicitRuntimeJSFAppConfigLocater extends AbstractJSFAppConfigLocater
{
  @Override
  public void setJSFAppConfigManager(IJSFAppConfigManager manager)
  {
    // Stores the manager in the superclass first, then uses its project to register both
    // resolvers.
    super.setJSFAppConfigManager(manager);
    IProject project = manager.getProject();
    IvyDTMethodResolver.registerResolver(project);
    IvyDTPropertyResolver.registerResolver(project);
  }
  
  @Override
  public void startLocating()
  {
    locateProviders();
  }
  
  @Override
  public void stopLocating()
  {
    //nothing to do
  }
  
  private void locateProviders()
  {
    Set<IJSFAppConfigProvider> newConfigProviders = new LinkedHashSet<>();
    // A new set holding a single new provider; updateConfigProviders takes it as the located
    // provider set.
    newConfigProviders.add(new IvyImplicitRuntimeJSFAppConfigProvider());
    updateConfigProviders(newConfigProviders);
  }
  
}
