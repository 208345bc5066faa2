package ch.veltavan.ivy.scripting.editor.variables;

import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.List;

/**
 * Provides the variables visible at a location
 */
public interface IClassesProvider
{

  /**
   * @return the list of variable visible in the current location
   */
  public List<IVariable> getVariables();

}
