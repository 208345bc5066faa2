package ch.veltavan.ivy.richdialog.widgets.validation;

import ch.veltavan.ivy.manager.restricted.AbstractManagerProvider;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.widgets.validation.internal.WidgetValidationManager;

import javax.inject.Singleton;

/**
 * Validation manager factory. This factory provides the widget validation
 * manager and gives access to the project specific validation managers.
 * To create instances of ValidationConfiguration use
 * @see IProjectWidgetValidationManager#getValidationConfiguration(String)
 * @see IProjectWidgetValidationManager#getAllValidationConfigClasses()
 *
 */
@Singleton
public class WidgetValidationManagerFactory extends AbstractManagerProvider<IWidgetValidationManager>
{
  /**
   * Set only by notifyInstanceCreated. The static accessors below fail until the provider has
   * created the manager.
   */
  private static WidgetValidationManager singleton;
  
  public Class<? extends IWidgetValidationManager> getImplementedBy()
  {
    return WidgetValidationManager.class;
  }
  
  @Override
  protected void notifyInstanceCreated(IWidgetValidationManager createdInstance)
  {
    // The cast assumes every created instance is the class returned by getImplementedBy; any other
    // implementation would throw ClassCastException here.
    singleton = (WidgetValidationManager) createdInstance;
  }

  /**
   * Gets the project specific ValidationManager for a project.
   * @param project the project
   * @return project specific ValidationManager
   */
  public static IProjectWidgetValidationManager getProjectWidgetValidationManager(IIvyProject project)
  {
    // With assertions disabled, a missing instance surfaces as a NullPointerException on the next
    // line instead.
    assert singleton != null: "Variable singleton must not be null";
    return singleton.getProjectWidgetValidationManager(project);
  }
  
  /**
   * Clear cached instances
   */
  public static void clearCache()
  {
    assert singleton != null: "Variable singleton must not be null";
    singleton.clearCache();
  }
}
