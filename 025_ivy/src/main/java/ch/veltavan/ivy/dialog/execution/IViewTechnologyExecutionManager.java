/*
 * Gives access to the view technology executions, either by identifier or all together. Guice
 * binds this to ViewTechnologyExecutionManager by default, and instance() fetches that binding
 * from the global injector.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.dialog.execution.internal.ViewTechnologyExecutionManager;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

import java.util.Collection;

@ImplementedBy(ViewTechnologyExecutionManager.class)
public interface IViewTechnologyExecutionManager extends IManager
{

  public IViewTechnologyExecution getViewTechnology(String viewTechnologyIdentifier);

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
