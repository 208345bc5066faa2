/*
 * Wraps another script context as a read-only view. Each lookup of variables, values and types
 * goes straight to the wrapped context. Each declaring, setting or value-factory method throws
 * UnsupportedOperationException through throwUnsupported.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableNotFoundException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IValueFactory;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a simple wrapper, all objects and variables are wrapped into a context
 * that doesn't allow for any write access.
 */
public class ReadOnlyContext implements IIvyScriptContext
{
  /**
   * Receives every read; it is reassigned only in clone.
   */
  private IIvyScriptContext fWrappedContext;
  
  public ReadOnlyContext(IIvyScriptContext context)
  {
    fWrappedContext = context;
  }

  @Override
  public void declareVariable(String name, IIvyClass<?> type) throws UnsupportedOperationException
  {
    throwUnsupported();
  }

  @Override
  public void declareVariables(IVariable[] variables) throws UnsupportedOperationException
  {
    throwUnsupported();
  }

  @Override
  public Object getObject(String name) throws IvyScriptVariableNotFoundException
  {
    return fWrappedContext.getObject(name);
  }

  @Override
  public Object getObjectInitialized(String name) throws UnsupportedOperationException, IvyScriptVariableNotFoundException
  {
    // Reads with the wrapped getObject, not its getObjectInitialized, so a null value is reported
    // as an unsupported write. A missing variable still raises IvyScriptVariableNotFoundException.
    Object value = fWrappedContext.getObject(name);
    if (value == null)
    {
      throwUnsupported();
    }
    return value;
  }

  @Override
  public Object getObjectOrNull(String name)
  {
    return fWrappedContext.getObjectOrNull(name);
  }

  @Override
  public IIvyScriptContext getOuterContext()
  {
    // Returns the wrapped context itself as the outer context, not a context further out.
    return fWrappedContext;
  }

  @Override
  public List<String> getVariableNames()
  {
    return fWrappedContext.getVariableNames();
  }

  @Override
  public List<String> getVariableNamesOfCurrentContext()
  {
    return fWrappedContext.getVariableNamesOfCurrentContext();
  }

  @Override
  public IIvyClass<?> getVariableType(String variableName) throws IvyScriptVariableNotFoundException
  {
    return fWrappedContext.getVariableType(variableName);    
  }

  @Override
  public IIvyClass<?> getVariableTypeOrNull(String variableName)
  {
    return fWrappedContext.getVariableTypeOrNull(variableName);      
  }

  @Override
  public List<Variable> getVariables()
  {
    List<Variable> variables = fWrappedContext.getVariables();
    // return copies so the variables of the wrapped context stay untouched
    List<Variable> copies = new ArrayList<>(variables.size());
    for (Variable v : variables)
    {
      // Each copy is built from name and type alone.
      copies.add(new Variable(v.name, v.type));
    }
    return copies;
  }

  @Override
  public boolean hasVariable(String name)
  {
    return fWrappedContext.hasVariable(name);
  }

  @Override
  public void setObject(String name, Object value) throws UnsupportedOperationException
  {
    throwUnsupported();
  }

  @Override
  public void setActiveValueFactory(String name, IValueFactory valuefactory) throws IvyScriptException
  {
    throwUnsupported();
  }

  @Override
  public void setLazyValueFactory(String name, IValueFactory valuefactory) throws IvyScriptException
  {
    throwUnsupported();
  }
  
  @Override
  public ReadOnlyContext clone()
  {
    try
    {
      // Clones the wrapped context too, so the clone does not share it with the original. A
      // CloneNotSupportedException becomes an IllegalStateException.
      ReadOnlyContext clone = (ReadOnlyContext)super.clone();
      clone.fWrappedContext = fWrappedContext.clone();
      return clone;
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException("Could not clone the readonly context.", ex);
    }
  }

  /**
   * Always throws, so each write method can reject its call with a single line.
   */
  private void throwUnsupported() throws UnsupportedOperationException
  {
    throw new UnsupportedOperationException("Write-access not supported on read-only context");
  }
}
