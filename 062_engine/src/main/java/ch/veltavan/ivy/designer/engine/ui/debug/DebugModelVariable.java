/*
 * Adapts a process data variable to an Eclipse debug variable. A variable is either a root of a
 * stack frame, built from raw process data, or a child found under a DebugModelValue. Both kinds
 * share their root's stack frame, which supplies the model id and the request thread used when
 * writing. Writing and string validation go through the debug target's script engine. Only child
 * variables accept a new value, and each write fires a content change event so views refresh.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import ch.veltavan.ivy.designer.engine.ui.debug.processdata.IProcessDataVariable;
import ch.veltavan.ivy.designer.engine.ui.debug.processdata.ProcessDataVariableFactory;
import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * Implements IVariable.
 */
class DebugModelVariable extends DebugElement implements IVariable
{
  private final IProcessDataVariable variable;
  private final ProcessEngineStackFrame frame;
  /**
   * Null marks a root variable, whose setValue calls do nothing; a non-null parent enables
   * writing.
   */
  private final DebugModelValue parentValue;

  DebugModelVariable(ProcessEngineStackFrame _frame, String _name, String _type, Object _processData)
  {
    super(_frame.getDebugTarget());

    frame = _frame;
    parentValue = null;
    // This runs after the super call so that getIvyProject can read the debug target, which must
    // be a ProcessEngineDebugTarget.
    variable = ProcessDataVariableFactory
            .createProcessDataVariable(getIvyProject(), _name, _type, _processData);
  }

  DebugModelVariable(DebugModelValue _parentValue, IProcessDataVariable _variable)
  {
    super(_parentValue.getDebugTarget());

    // The frame comes from the parent value's variable, so a child at any depth points at its
    // root's frame.
    frame = _parentValue.getParentVariable().getStackFrame();
    parentValue = _parentValue;
    variable = _variable;
  }
  
  private IIvyProject getIvyProject()
  {
    return ((ProcessEngineDebugTarget)getDebugTarget()).getProject();
  }

  @Override
  public String getName()
  {
    return variable.getName();
  }

  @Override
  public String getReferenceTypeName()
  {
    return variable.getReferenceTypeName();
  }

  @Override
  public IValue getValue()
  {
    // Each call makes a new value wrapper, tied to this variable for its type name.
    return new DebugModelValue(this, variable.getValue());
  }

  @Override
  public boolean hasValueChanged()
  {
    return variable.hasValueChanged();
  }

  @Override
  public String getModelIdentifier()
  {
    return frame.getModelIdentifier();
  }

  @Override
  public void setValue(IValue value) throws DebugException
  {
    if (parentValue != null)
    {
      // The frame's thread must be a ProcessEngineRequestThread and the given value a
      // DebugModelValue, or these casts fail.
      variable.setValue((ProcessEngineRequestThread) getStackFrame().getThread(), ((DebugModelValue) value)
              .getProcessDataValue());
      fireChangeEvent(DebugEvent.CONTENT);
    }
    else
    {
      // Process variables can't be modified
    }
  }

  @Override
  public boolean supportsValueModification()
  {
    return variable.supportsValueModification();
  }

  @Override
  public boolean verifyValue(String expression)
  {
    return variable.verifyValue(((ProcessEngineDebugTarget) this.getDebugTarget()).getScriptEngine(), expression);
  }

  @Override
  public boolean verifyValue(IValue value) throws DebugException
  {
    // Only an exact match of type names passes; no widening or conversion is considered.
    return variable.getReferenceTypeName().equals(value.getReferenceTypeName());
  }

  @Override
  public void setValue(String expression) throws DebugException
  {
    if (parentValue != null)
    {
      // Writes through the request thread of the frame, evaluating the expression with the
      // target's script engine.
      variable.setValue((ProcessEngineRequestThread) getStackFrame().getThread(), ((ProcessEngineDebugTarget) this.getDebugTarget()).getScriptEngine(), expression);
      fireChangeEvent(DebugEvent.CONTENT);
    }
    else
    {
      // Process variables can't be modified
    }
  }
 
  public ProcessEngineStackFrame getStackFrame()
  {
    return frame;
  }

  IProcessDataVariable getProcessDataVariable()
  {
    return variable;
  }
}
