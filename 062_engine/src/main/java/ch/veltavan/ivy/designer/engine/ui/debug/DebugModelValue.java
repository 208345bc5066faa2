/*
 * Wraps a process data value as an Eclipse debug value. Content, allocation state and child lookup
 * are delegated to the wrapped value, while the type name and model id come from the variable that
 * owns it. Every getVariables call builds new DebugModelVariable children, each linked back to
 * this value, which is what makes those children modifiable.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import ch.veltavan.ivy.designer.engine.ui.debug.processdata.IProcessDataValue;
import ch.veltavan.ivy.designer.engine.ui.debug.processdata.IProcessDataVariable;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * Represents the value attached to a variable via a DebugModelVariable.
 */
public class DebugModelValue extends DebugElement implements IValue
{
  private final IProcessDataValue value;
  private final DebugModelVariable parentVariable;

  public DebugModelValue(DebugModelVariable _parentVariable, IProcessDataValue _value)
  {
    super(_parentVariable.getDebugTarget());
    
    parentVariable = _parentVariable;
    value = _value;
  }

  @Override
  public String getReferenceTypeName()
  {
    // Reports the declared type of the owning variable, not a type read from the value itself.
    return parentVariable.getReferenceTypeName();
  }

  @Override
  public String getValueString() throws DebugException
  {
    return value.getValueString();
  }

  @Override
  public boolean isAllocated()
  {
    return value.isAllocated();
  }

  @Override
  public IVariable[] getVariables()
  {
    IProcessDataVariable[] vars = value.getVariables();
    IVariable[] variables = new IVariable[vars.length];
    // Each call returns fresh wrappers in the same order as the data value's variables; an empty
    // array gives an empty result.
    for (int pos = 0; pos < vars.length; ++pos)
    {
      variables[pos] = new DebugModelVariable(this, vars[pos]);
    }
    return variables;
  }

  @Override
  public boolean hasVariables()
  {
    return value.hasVariables();
  }

  @Override
  public String getModelIdentifier()
  {
    return parentVariable.getModelIdentifier();
  }

  IProcessDataValue getProcessDataValue()
  {
    return value;
  }
  
  DebugModelVariable getParentVariable()
  {
    return parentVariable;
  }
}
