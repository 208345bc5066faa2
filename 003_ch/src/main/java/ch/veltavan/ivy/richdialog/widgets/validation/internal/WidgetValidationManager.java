/*
 * Registers configuration metadata for the text widget validation data types and hands out one
 * validation manager per project. On start it adds a metadata object for each of six data type
 * class names to the injected configuration manager. On stop it removes them again and clears the
 * factory's cache. Per-project managers live in a static map: the first request for a project
 * creates the manager, subscribes it to that project's configuration changes and caches it, and
 * clearCache undoes those subscriptions before emptying the map.
 */
package ch.veltavan.ivy.richdialog.widgets.validation.internal;

import ch.veltavan.ivy.config.IConfigurationManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.widgets.validation.IProjectWidgetValidationManager;
import ch.veltavan.ivy.richdialog.widgets.validation.IWidgetValidationManager;
import ch.veltavan.ivy.richdialog.widgets.validation.WidgetValidationManagerFactory;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.ulc.server.ULCDateDataType2;
import ch.veltavan.ivy.ulc.server.ULCDateTimeDataType2;
import ch.veltavan.ivy.ulc.server.ULCNumberDataType2;
import ch.veltavan.ivy.ulc.server.ULCPercentDataType2;
import ch.veltavan.ivy.ulc.server.ULCRegularExpressionDataType2;
import ch.veltavan.ivy.ulc.server.ULCTimeDataType2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class WidgetValidationManager extends AbstractManager
  implements IWidgetValidationManager
{
  private final IConfigurationManager fConfigManager;
  /**
   * Metadata keys are the fully qualified class names of the data types, so registration and
   * removal must use these same strings.
   */
  private static final String TEXTWIDGET_DATE_VALIDATION_CLASS = ULCDateDataType2.class
    .getName();

  private static final String TEXTWIDGET_DATETIME_VALIDATION_CLASS = ULCDateTimeDataType2.class
    .getName();

  private static final String TEXTWIDGET_TIME_VALIDATION_CLASS = ULCTimeDataType2.class
    .getName();

  private static final String TEXTWIDGET_NUMBER_VALIDATION_CLASS = ULCNumberDataType2.class
    .getName();

  private static final String TEXTWIDGET_PERCENT_VALIDATION_CLASS = ULCPercentDataType2.class
    .getName();

  private static final String TEXTWIDGET_REGEX_VALIDATION_CLASS = ULCRegularExpressionDataType2.class
    .getName();

  /**
   * Static, so it is shared by every instance of this class; it is read and changed in the two
   * synchronized methods below.
   */
  private static Map<IIvyProject, ProjectWidgetValidationManager> cache = new HashMap();

  @Inject
  public WidgetValidationManager(IConfigurationManager configManager)
  {
    // The assertion fires only when assertions are enabled; the null checks in the metadata
    // methods cover the case where they are not.
    assert (configManager != null) : "Parameter configManager must not be null";
    this.fConfigManager = configManager;
  }

  protected void doStart(SubMonitor progress)
  {
    addValidationMetaInformation();
  }

  private void addValidationMetaInformation() {
    if (this.fConfigManager != null) {
      // Date, date-time and time share one metadata type, but each gets its own instance.
      this.fConfigManager.addMetaInformation(TEXTWIDGET_DATE_VALIDATION_CLASS, 
        new DateValidationConfigurationClassMetaInformation());
      this.fConfigManager.addMetaInformation(TEXTWIDGET_DATETIME_VALIDATION_CLASS, 
        new DateValidationConfigurationClassMetaInformation());
      this.fConfigManager.addMetaInformation(TEXTWIDGET_TIME_VALIDATION_CLASS, 
        new DateValidationConfigurationClassMetaInformation());

      this.fConfigManager
        .addMetaInformation(TEXTWIDGET_NUMBER_VALIDATION_CLASS, 
        new NumberValidationConfigurationClassMetaInformation());

      this.fConfigManager.addMetaInformation(
        TEXTWIDGET_PERCENT_VALIDATION_CLASS, 
        new PercentValidationConfigurationClassMetaInformation());

      this.fConfigManager.addMetaInformation(TEXTWIDGET_REGEX_VALIDATION_CLASS, 
        new RegexValidationConfigurationClassMetaInformation());
    }
  }

  protected void doStop(SubMonitor progress)
  {
    removeValidationMetaInformation();
    // Runs after the metadata entries are removed, so a stop leaves neither registrations here nor
    // the factory's cached entries behind.
    WidgetValidationManagerFactory.clearCache();
  }

  private void removeValidationMetaInformation() {
    if (this.fConfigManager != null) {
      this.fConfigManager.removeMetaInformation(TEXTWIDGET_DATE_VALIDATION_CLASS);

      this.fConfigManager.removeMetaInformation(TEXTWIDGET_DATETIME_VALIDATION_CLASS);

      this.fConfigManager.removeMetaInformation(TEXTWIDGET_TIME_VALIDATION_CLASS);

      this.fConfigManager.removeMetaInformation(TEXTWIDGET_NUMBER_VALIDATION_CLASS);

      this.fConfigManager.removeMetaInformation(TEXTWIDGET_PERCENT_VALIDATION_CLASS);

      this.fConfigManager.removeMetaInformation(TEXTWIDGET_REGEX_VALIDATION_CLASS);
    }
  }

  public String getName()
  {
    return "Widget Validation Manager";
  }

  /**
   * Synchronized so two callers asking for the same project cannot both miss the cache and create
   * two managers with two listeners. The lookup runs as the system user via executeAsSystem, and
   * any exception it throws is rethrown wrapped in a RuntimeException.
   */
  public synchronized IProjectWidgetValidationManager getProjectWidgetValidationManager(final IIvyProject project)
  {
    try
    {
      // looks up or creates the project's manager with system rights
      Callable call = new Callable() {
        public IProjectWidgetValidationManager call() {
          assert (project != null) : "Project must not be null";
          ProjectWidgetValidationManager manager = WidgetValidationManager.cache.get(project);
          if (manager == null) {
            manager = new ProjectWidgetValidationManager(project);
            // The listener is added only when the manager is created, so each cached project has
            // exactly one subscription for clearCache to remove.
            project.getProjectConfigurationManager().addModificationListener(manager);
            WidgetValidationManager.cache.put(project, manager);
          }
          return manager;
        }
      };
      return (IProjectWidgetValidationManager)SecurityManagerFactory.getSecurityManager().executeAsSystem(call);
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Unsubscribes each cached manager from its project's configuration before emptying the map;
   * clearing first would lose the references needed to remove the listeners.
   */
  public synchronized void clearCache() {
    for (IIvyProject project : cache.keySet()) {
      ProjectWidgetValidationManager manager = cache.get(project);
      project.getProjectConfigurationManager().removeModificationListener(manager);
    }

    cache.clear();
  }
}
