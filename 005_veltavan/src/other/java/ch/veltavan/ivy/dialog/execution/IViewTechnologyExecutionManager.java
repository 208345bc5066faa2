package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.dialog.execution.internal.ViewTechnologyExecutionManager;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

import java.util.Collection;

/**
 * Provides access to available {@link IViewTechnologyExecution}.
 */
@ImplementedBy(ViewTechnologyExecutionManager.class)
public interface IViewTechnologyExecutionManager extends IManager
{
  /**
   * Returns the registered view technology extension for a specified identifier.
   * @param identifier
   *        The identifier of the view technology.
   * @return The view technology.
   */
  IViewTechnologyExecution getViewTechnology(String identifier);
  
  /**
   * Gets the views of all registered view technologies.
   * @return The registered view technologies.
   */
  Collection<IViewTechnologyExecution> getViewTechnologies();
  
  static IViewTechnologyExecutionManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IViewTechnologyExecutionManager.class);
  }
}
