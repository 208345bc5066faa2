package ch.veltavan.ivy.awtGuiComponents.helpers;

import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

/**
 * Provider whose variables can be replaced after it is built.
 */
public interface IMutableClassesProvider extends IClassesProvider
{
  /**
   * Set the variables to propose while editing with the auto-completion.
   */
  public void setNamesAndTypes(IVariable[] vars);
}
