package ch.veltavan.ivy.richdialog.widgets.validation;

import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ProvidedBy;

/**
 * To create instances of ValidationManager use
 * 
 * @see WidgetValidationManagerFactory#getProjectWidgetValidationManager(IIvyProject)
 * @see IProjectWidgetValidationManager#getValidationConfiguration(String)
 * @see IProjectWidgetValidationManager#getAllValidationConfigClasses()
 * 
 * Interface for ValidationManager
 */
@ProvidedBy(WidgetValidationManagerFactory.class)
public interface IWidgetValidationManager extends IManager
{
  // Extra methods not exposed here, use WidgetValidationManagerFactory to access them
}
