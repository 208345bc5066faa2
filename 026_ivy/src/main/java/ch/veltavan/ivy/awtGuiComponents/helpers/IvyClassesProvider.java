/*
 * Keeps a list of variables for autocompletion that setNamesAndTypes replaces as a whole and then
 * reports to every registered listener; constructors fill the list without notifying. Names, types
 * and variables come back as new arrays in list order, so index i of each refers to the same
 * variable. Duplicate names are checked only by assertions.
 */
package ch.veltavan.ivy.awtGuiComponents.helpers;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An implementation of {@link IClassesProvider}, which
 * can store the elements internally. These can be set via
 * {@link #setNamesAndTypes(IVariable[])},
 * or they can be added in the constructor.
 */
public class IvyClassesProvider implements IMutableClassesProvider
{
  private List<IVariable> fVariables;
  private List<ChangeListener> listeners = new ArrayList<>();

  public IvyClassesProvider()
  {
    fVariables = new ArrayList<IVariable>(0);
  }

  /**
   * @deprecated use constructor with a {@link Variable}.
   */
  @Deprecated(since = "7.0", forRemoval = true)
  public IvyClassesProvider(String name, IIvyClass<?> type)
  {
    fVariables = new ArrayList<IVariable>(1);
    var var = new Variable(name, type);
    fVariables.add(var);
  }

  public IvyClassesProvider(IVariable var)
  {
    fVariables = new ArrayList<IVariable>(1);
    fVariables.add(var);
  }

  public IvyClassesProvider(IVariable[] vars)
  {
    this(Arrays.asList(vars));
  }

  public IvyClassesProvider(List<? extends IVariable> vars)
  {
    // Only runs when assertions are enabled; otherwise duplicate names are accepted silently.
    assert hasNoDublicateVariableNames(vars) : "There are duplicated variables";
    // Copies into a new ArrayList, so the caller's list, or the fixed-size Arrays.asList view, is
    // not held.
    fVariables = new ArrayList<IVariable>(vars);
  }

  private boolean hasNoDublicateVariableNames(List<? extends IVariable> vars)
  {
    HashSet<String> names = new HashSet<>();
    for(IVariable var : vars)
    {
      // HashSet.add returns false for a name already seen, which ends the check on the first
      // duplicate.
      if(!names.add(var.getName()))
        return false;
    }
    return true;
  }
  
  @Override
  public void setNamesAndTypes(IVariable[] vars)
  {
    List<IVariable> varsList = Arrays.asList(vars);
    assert hasNoDublicateVariableNames(varsList) : "There are duplicated variables";
    fVariables = new ArrayList<IVariable>(varsList);
    // Listeners are told only after the new list is in place, so they read the new variables.
    fireChangeEvent();
  }

  @Override
  public String[] getObjectNames()
  {
    String[] objectNames = new String[fVariables.size()];
    int index = 0;
    for (IVariable var : fVariables)
    {
      objectNames[index++] = var.getName();
    }
    return objectNames;
  }

  @Override
  public IIvyClass<?>[] getObjectTypes()
  {
    IIvyClass<?>[] objectTypes = new IIvyClass[fVariables.size()];
    int index = 0;
    for (IVariable var : fVariables)
    {
      objectTypes[index++] = var.getType();
    }
    return objectTypes;
  }

  @Override
  public Variable[] getVariables()
  {
    // toArray into a Variable array requires every stored IVariable to be a Variable, otherwise it
    // throws ArrayStoreException.
    return fVariables.toArray(new Variable[fVariables.size()]);
  }

  @Override
  public void addChangeListener(ChangeListener listener)
  {
    listeners.add(listener);
  }

  private void fireChangeEvent()
  {
    // Skips creating an event when no listener is registered.
    if (!listeners.isEmpty())
    {
      ChangeEvent evt = new ChangeEvent(this);
      for (ChangeListener listener : listeners)
      {
        listener.stateChanged(evt);
      }
    }
  }

  @Override
  public String toString()
  {
    Variable[] vars = getVariables();
    // An empty provider prints "<empty>" instead of an empty string.
    if(vars.length <= 0)
    {
      return "<empty>";
    }
    StringBuilder sb = new StringBuilder();
    for(Variable var : vars)
    {
      sb.append(var.toString());
      sb.append('\n');
    }
    return sb.toString();
  }

  @Override
  public Variable[] getVariables(VisibilityLevel level)
  {
    List<IVariable> returnVariables = new ArrayList<>();
    for (IVariable var : fVariables)
    {
      // Keeps a variable when the requested level orders at or before the variable's own level.
      if (level.compareTo(var.getVisibilityLevel()) <= 0)
        returnVariables.add(var);
    }
    return returnVariables.toArray(new Variable[returnVariables.size()]);
  }
}
