/*
 * Holds a copy of the given variables and reports them as the visible ones.
 */
package ch.veltavan.ivy.scripting.editor.variables;

import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link IClassesProvider} backed by a fixed list of variables
 */
public class IvyClassesProvider implements IClassesProvider
{

  private final List<IVariable> variables;

  public IvyClassesProvider(List<IVariable> variables)
  {
    // Later changes to the caller's list don't reach this copy, but getVariables hands out this
    // list itself, so changes made through it do.
    this.variables = new ArrayList<IVariable>(variables);
  }

  @Override
  public List<IVariable> getVariables()
  {
    return this.variables;
  }

  @Override
  public String toString()
  {
    if (this.variables.isEmpty())
    {
      return "<empty>";
    }
    StringBuilder sb = new StringBuilder();
    for (IVariable variable : variables)
    {
      sb.append(variable);
      sb.append('\n');
    }
    return sb.toString();
  }
  
}
