/*
 * Adapts an IClassesProvider to the IIvyScriptVariableProvider interface. Reads go straight to the
 * wrapped provider's Variable array. Each mutation builds a new array and writes it back through
 * setNamesAndTypes, which requires the provider to be an IMutableClassesProvider. Change events
 * from the wrapped provider are re-sent to this object's Observable observers with the event
 * source as the argument.
 */
package ch.veltavan.ivy.ui.script.model;

import ch.veltavan.ivy.awtGuiComponents.helpers.IClassesProvider;
import ch.veltavan.ivy.awtGuiComponents.helpers.IMutableClassesProvider;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * Wrapper to use {@link IClassesProvider} as a {@link IIvyScriptVariableProvider}.
 * </p>
 * 
 */
public class IvyScriptVariableClassesProvider extends Observable implements IIvyScriptVariableProvider, ChangeListener
{
  private IClassesProvider fClassesProvider;

  public IvyScriptVariableClassesProvider(IClassesProvider classesProvider)
  {
    if (classesProvider == null)
    {
      throw new NullPointerException("Classes provider must not be null.");
    }
    fClassesProvider = classesProvider;
    // Subscribes to the wrapped provider, so changes made through setNamesAndTypes or elsewhere
    // reach stateChanged.
    fClassesProvider.addChangeListener(this);
  }

  @Override
  public void addVariable(IVariable var)
  {
    // A null variable is ignored before the mutability check, so adding null never throws.
    if (var == null)
    {
      // nop
      return;
    }
    if (!(fClassesProvider instanceof IMutableClassesProvider))
    {
      throw new IllegalStateException("ClassesProvider needs to be of type IMutableClassesProvider.");
    }

    boolean alreadyInserted = false;
    Variable[] variables = fClassesProvider.getVariables();
    ArrayList<Variable> newVariables = new ArrayList<Variable>();
    // Copies the existing variables and swaps in the new one at the position of a same-named
    // entry. For example, adding b to [a, b, c] keeps the order a, b, c; adding d gives a, b, c,
    // d.
    for (Variable variable : variables)
    {
      if (!variable.getName().equals(var.getName()))
      {
        newVariables.add(variable);
      }
      else
      {
        // add/replace variable
        newVariables.add((Variable) var);
        alreadyInserted = true;
      }
    }
    if (!alreadyInserted)
    {
      newVariables.add((Variable) var);
    }
    ((IMutableClassesProvider) fClassesProvider).setNamesAndTypes(newVariables.toArray(new Variable[newVariables.size()]));
  }

  @Override
  public Set<String> getVariableNames()
  {
    // Names come from getObjectNames, not from the Variable array. Duplicate names collapse in the
    // set.
    return new HashSet<>(Arrays.asList(fClassesProvider.getObjectNames()));
  }

  @Override
  public void removeVariable(String name)
  {
    if (!(fClassesProvider instanceof IMutableClassesProvider))
    {
      throw new IllegalStateException("ClassesProvider needs to be of type IMutableClassesProvider.");
    }

    Variable[] variables = fClassesProvider.getVariables();
    ArrayList<Variable> result = new ArrayList<Variable>();
    for (Variable variable : variables)
    {
      // Removes every entry with that name, not only the first.
      if (!variable.getName().equals(name))
      {
        result.add(variable);
      }
    }
    // Writes back only when something was removed, so removing an unknown name causes no change
    // event.
    if (result.size() != variables.length)
    {
      ((IMutableClassesProvider) fClassesProvider).setNamesAndTypes(result.toArray(new Variable[result.size()]));
    }
  }

  @Override
  public void setVariables(List<? extends IVariable> variables)
  {
    if (!(fClassesProvider instanceof IMutableClassesProvider))
    {
      throw new IllegalStateException("ClassesProvider needs to be of type IMutableClassesProvider.");
    }
    Variable[] varArray;
    if (variables == null)
    {
      // Null clears all variables.
      varArray = new Variable[0];
    }
    else
    {
      // Every element must be a Variable. Any other type fails with ArrayStoreException.
      varArray = variables.toArray(new Variable[variables.size()]);
    }
    ((IMutableClassesProvider) fClassesProvider).setNamesAndTypes(varArray);
  }

  @Override
  public List<IVariable> getVariables()
  {
    // Returns a fixed-size list view of the array that getVariables returned, so adding or
    // removing elements on it throws.
    return Arrays.asList(fClassesProvider.getVariables());
  }

  @Override
  public IVariable getVariable(String name)
  {
    // Returns the first entry with a matching name, or null if there is none.
    for (Variable variable : fClassesProvider.getVariables())
    {
      if (variable.getName().equals(name))
      {
        return variable;
      }
    }
    return null;
  }

  @Override
  public void stateChanged(ChangeEvent e)
  {
    setChanged();
    notifyObservers(e.getSource());
  }
}
