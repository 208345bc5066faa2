package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.dialog.execution.internal.ViewTechnologyExecutionManager;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

/**
 * Guice binds this implementation unless another binding is configured.
 */
@ImplementedBy(ViewTechnologyExecutionManager.class)
public interface IViewTechnologyExecutionManager extends IManager
{

  /**
   * Returns null for an unknown identifier.
   */
  public IViewTechnologyExecution getViewTechnology(String viewTechnologyIdentifier);
  
}
