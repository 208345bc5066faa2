// Stand-in for the Eclipse JSF tooling core bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.jsfappconfig.internal;

import java.util.List;

import org.eclipse.jst.jsf.core.jsfappconfig.IJSFAppConfigLocater;

/**
 * Contributes locaters to every project's JSF application configuration. Outside an Eclipse
 * platform the stand-in finds the implementations through {@link java.util.ServiceLoader}
 * (META-INF/services/org.eclipse.jst.jsf.core.jsfappconfig.internal.IJSFAppConfigLocatorProvider).
 */
public interface IJSFAppConfigLocatorProvider
{
  /** new locaters for one project */
  List<IJSFAppConfigLocater> getLocators();
}
