// Stand-in for the Eclipse JSF tooling core bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.jsfappconfig;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jst.jsf.core.jsfappconfig.internal.IJSFAppConfigManager;

/** Base of locaters: keeps the manager and the current providers. */
public abstract class AbstractJSFAppConfigLocater implements IJSFAppConfigLocater
{
  private IJSFAppConfigManager manager;
  private Set<IJSFAppConfigProvider> configProviders = Collections.emptySet();

  @Override
  public void setJSFAppConfigManager(IJSFAppConfigManager manager)
  {
    this.manager = manager;
  }

  @Override
  public IJSFAppConfigManager getJSFAppConfigManager()
  {
    return manager;
  }

  @Override
  public synchronized Set<IJSFAppConfigProvider> getJSFAppConfigProviders()
  {
    return configProviders;
  }

  /** replaces the current providers by the given ones; providers that are dropped release their models */
  public void updateConfigProviders(Set<IJSFAppConfigProvider> newConfigProviders)
  {
    Set<IJSFAppConfigProvider> oldConfigProviders;
    synchronized (this)
    {
      oldConfigProviders = configProviders;
      for (IJSFAppConfigProvider provider : newConfigProviders)
      {
        provider.setJSFAppConfigLocater(this);
      }
      configProviders = Collections.unmodifiableSet(new LinkedHashSet<>(newConfigProviders));
    }
    for (IJSFAppConfigProvider provider : oldConfigProviders)
    {
      if (!newConfigProviders.contains(provider))
      {
        provider.releaseFacesConfigModel();
      }
    }
  }
}
