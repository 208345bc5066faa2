/*
 * A variant of the JSF technology that changes only its identifier, the JSF identifier with
 * "Offline" appended, and its display name; view lookup and creation are inherited unchanged.
 */
package ch.veltavan.ivy.dialog.configuration.jsf;

import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;

public class JsfOfflineViewTechnologyConfiguration extends JsfViewTechnologyConfiguration implements
        IViewTechnologyConfiguration
{
  public static final String TECHNOLOGY_IDENTIFIER_OFFLINE = JsfViewTechnologyConfiguration.TECHNOLOGY_IDENTIFIER
          + "Offline"; //$NON-NLS-1$
  private static final String TECHNOLOGY_DISPLAY_NAME = "Offline Dialog (JSF)"; //$NON-NLS-1$

  @Override
  public String getIdentifier()
  {
    return TECHNOLOGY_IDENTIFIER_OFFLINE;
  }

  @Override
  public String getName()
  {
    return TECHNOLOGY_DISPLAY_NAME;
  }
}
