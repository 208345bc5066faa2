// Stand-in for the Eclipse JSF tooling core bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.jsfappconfig;

import java.util.Set;

import org.eclipse.jst.jsf.core.jsfappconfig.internal.IJSFAppConfigManager;

/** Finds the providers of one kind of JSF application configuration of a project. */
public interface IJSFAppConfigLocater
{
  /** the manager (and so the project) this locater works for; set before {@link #startLocating()} */
  void setJSFAppConfigManager(IJSFAppConfigManager manager);

  IJSFAppConfigManager getJSFAppConfigManager();

  /** finds the providers and starts to follow changes */
  void startLocating();

  /** stops following changes */
  void stopLocating();

  /** the providers found so far */
  Set<IJSFAppConfigProvider> getJSFAppConfigProviders();
}
