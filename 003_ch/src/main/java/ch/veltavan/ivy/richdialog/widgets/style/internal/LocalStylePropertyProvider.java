/*
 * Looks up style properties for a widget class and style name in the current project's
 * configuration, but only while a ULC request is running. The lookup runs through the security
 * manager's executeAsSystem. Every miss or failure yields the shared empty instance instead of
 * null.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.log.Logger;
import ch.veltavan.util.NestedProperties;

import java.util.concurrent.Callable;

public class LocalStylePropertyProvider implements IStylePropertyProvider
{
  /**
   * One shared empty result, handed back for every miss so callers never receive null.
   */
  private static final NestedProperties EMPTY = new NestedProperties();
  private static final Logger LOGGER = Logger.getPackageLogger(LocalStylePropertyProvider.class);

  @Override
  public NestedProperties getStyle(final String widgetClass, final String style)
  {
    if (widgetClass == null)
    {
      return EMPTY;
    }

    if (widgetClass.length() <= 0)
    {
      return EMPTY;
    }

    // RichDialogMetaData.getProject() is consulted only during a ULC request; otherwise the result
    // is empty without any lookup.
    if (!RichDialogMetaData.isRunningInUlcRequest() )
    {
      return EMPTY;
    }

    try
    {
      return SecurityManagerFactory.getSecurityManager().executeAsSystem(
          new Callable<NestedProperties>()
      {
        @Override
        public NestedProperties call()
        {
          IProjectConfigurationManager configurationManager = RichDialogMetaData.getProject().getProjectConfigurationManager();
          if (configurationManager==null)
          {
            return EMPTY;
          }
          IConfiguration config = configurationManager.findConfiguration(widgetClass, style);
          if (config == null)
          {
            return EMPTY;
          }
          return config.getAsNestedProperties(null);
        }
      }
          );

    }
    catch (Exception ex)
    {
      // Any exception from the lookup, including one thrown inside call, is logged here and turned
      // into the empty result.
      LOGGER.error("Cannot get style properties", ex);
    }
    return EMPTY;
  }
}
