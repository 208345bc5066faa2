/*
 * Connects named system properties to typed callbacks. Each bind method registers a listener for
 * the name with the global IConfiguration; when that listener runs, the property is looked up
 * through the application configuration manager and its value, read in the requested type, is
 * passed to the consumer.
 */
package ch.veltavan.ivy.application.internal.property;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.system.ISystemProperty;
import ch.veltavan.util.function.BooleanConsumer;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;

import javax.inject.Inject;

public class SystemPropertyBinder
{
  private final IApplicationConfigurationManager appConfigManager;

  @Inject
  public SystemPropertyBinder(IApplicationConfigurationManager appConfigManager)
  {
    this.appConfigManager = appConfigManager;
  }

  public void bindBooleanProperty(String name, BooleanConsumer consumer)
  {
    bindProperty(name, p -> consumer.accept(p.getBooleanValue()));
  }

  public void bindIntProperty(String name, IntConsumer consumer)
  {
    bindProperty(name, p -> consumer.accept(p.getIntValue()));
  }

  public void bindLongProperty(String name, LongConsumer consumer)
  {
    bindProperty(name, p -> consumer.accept(p.getLongValue()));
  }

  public void bindStringProperty(String name, Consumer<String> consumer)
  {
    bindProperty(name, p -> consumer.accept(p.getValue()));
  }

  protected void bindProperty(String name, IBinder binder)
  {
    // The value handed to the listener is ignored; the current value is re-read from the system
    // property on each run.
    IConfiguration.instance().bind(name).to(value -> executeBinding(name, binder));
  }

  private void executeBinding(String name, IBinder binder)
  {
    // Both the lookup and the consumer call run inside Sudo.run; if the manager returns null for
    // the name, the consumer is not called at all.
    Sudo.run(() -> {
      ISystemProperty systemProp = appConfigManager.getSystemProp(name);
      if (systemProp != null)
      {
        binder.bind(systemProp);
      }      
    });
  }

  /**
   * Hides the typed read so all four bind methods share one registration path; subclasses can
   * supply their own through bindProperty.
   */
  @FunctionalInterface
  protected static interface IBinder
  {
    void bind(ISystemProperty property);
  }
}
