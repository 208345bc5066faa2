/*
 * Registers meta information for six value types with the injected configuration manager when the
 * manager starts, and removes it again when the manager stops. Each type is keyed by the fully
 * qualified name of Date, DateTime, Time, Number, String or Boolean. Stopping also clears the
 * cache of FormatConfigurationManagerFactory. In both start and stop, the progress monitor is
 * opened with beginTask and closed with done in a finally block, so done runs even if registration
 * or removal throws.
 */
package ch.veltavan.ivy.config.internal.format;

import ch.veltavan.ivy.config.IConfigurationManager;
import ch.veltavan.ivy.config.format.FormatConfigurationManagerFactory;
import ch.veltavan.ivy.config.format.IFormatConfigurationManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class FormatConfigurationManager extends AbstractManager implements IFormatConfigurationManager
{
  /**
   * Injected configuration manager. When it is null, registration and removal are both skipped.
   */
  private IConfigurationManager fConfigManager;

  @Inject
  public FormatConfigurationManager(IConfigurationManager configManager)
  {
    fConfigManager = configManager;
  }

  @Override
  public void doStart(SubMonitor monitor)
  {
    try
    {
      // The task is declared with one unit of work, and the whole registration counts as that
      // single step.
      monitor.beginTask("Starting Format Configuration Manager", 1);
      addFormatMetaInformation();
    }
    finally
    {
      monitor.done();
    }
  }

  private void addFormatMetaInformation()
  {
    // Null guard. With no configuration manager nothing is registered, so the matching removal in
    // doStop also does nothing.
    if (fConfigManager != null)
    {
      fConfigManager.addMetaInformation(Date.class.getName(), new DateFormatMetaInformation());
      fConfigManager.addMetaInformation(DateTime.class.getName(), new DateTimeFormatMetaInformation());
      fConfigManager.addMetaInformation(Time.class.getName(), new TimeFormatMetaInformation());
      fConfigManager.addMetaInformation(Number.class.getName(), new NumberFormatMetaInformation());
      fConfigManager.addMetaInformation(String.class.getName(), new StringFormatMetaInformation());
      fConfigManager.addMetaInformation(Boolean.class.getName(), new BooleanFormatMetaInformation());
    }
  }

  @Override
  public void doStop(SubMonitor monitor)
  {
    try
    {
      monitor.beginTask("Stopping Format Configuration Manager", 1);
      removeFormatMetaInformation();
      // This call runs whether or not a configuration manager was injected, unlike the removal
      // just above it.
      FormatConfigurationManagerFactory.clearCache();
    }
    finally
    {
      monitor.done();
    }
  }

  private void removeFormatMetaInformation()
  {
    if (fConfigManager != null)
    {
      // These keys must match those used in addFormatMetaInformation exactly. A mismatched name
      // would leave an entry registered after stop.
      fConfigManager.removeMetaInformation(Date.class.getName());
      fConfigManager.removeMetaInformation(DateTime.class.getName());
      fConfigManager.removeMetaInformation(Time.class.getName());
      fConfigManager.removeMetaInformation(Number.class.getName());
      fConfigManager.removeMetaInformation(String.class.getName());
      fConfigManager.removeMetaInformation(Boolean.class.getName());
    }
  }

  @Override
  public String getName()
  {
    return "Format Configuration Manager";
  }
}
