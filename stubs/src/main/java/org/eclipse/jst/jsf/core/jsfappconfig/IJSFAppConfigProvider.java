// Stand-in for the Eclipse JSF tooling core bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.jsfappconfig;

import org.eclipse.jst.jsf.facesconfig.emf.FacesConfigType;

/** Gives one faces-config model of a project's JSF application configuration. */
public interface IJSFAppConfigProvider
{
  /** the locater that found this provider */
  void setJSFAppConfigLocater(IJSFAppConfigLocater locater);

  /** the model, built on first use and kept until released */
  FacesConfigType getFacesConfigModel();

  /** drops the kept model; the next {@link #getFacesConfigModel()} builds it again */
  void releaseFacesConfigModel();
}
