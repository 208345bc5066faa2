/*
 * Supplies the widget style manager: the injector-built instance is recorded through
 * notifyInstanceCreated, and the static accessor builds a WidgetStyleManager with a null argument
 * when none was recorded yet.
 */
package ch.veltavan.ivy.richdialog.widgets.style;

import ch.veltavan.ivy.manager.restricted.AbstractManagerProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.WidgetStyleManager;

import javax.inject.Singleton;

@Singleton
public class WidgetStyleManagerFactory extends AbstractManagerProvider<IWidgetStyleManager>
{
  private static IWidgetStyleManager singleton = null;

  public Class<? extends IWidgetStyleManager> getImplementedBy()
  {
    return WidgetStyleManager.class;
  }

  @Override
  protected void notifyInstanceCreated(IWidgetStyleManager createdInstance)
  {
    singleton = createdInstance;
  }

  static IWidgetStyleManager getWidgetStyleManager()
  {
    if (singleton == null)
    {
      // A later notifyInstanceCreated call replaces this fallback instance.
      singleton = new WidgetStyleManager(null);
    }
    return singleton;
  }
}
