/*
 * Presents one frame of a process request to the Eclipse debug views and stays bound to the
 * request thread it was created with, sharing that thread's debug target. Its variables are
 * rebuilt from the engine frame's context variables on each call, and each is typed through the
 * ivy class repository of the debug target. The same context variables fill a fresh script context
 * for watch expressions, and getProcess maps the executing element back to the designer's process.
 * Every step, resume, suspend and terminate query or action is forwarded unchanged to the thread,
 * so frame and thread report the same state.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessStackFrame;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * Eclipse stack frame for one process that a request runs. Its variables are the context variables
 * of the executing process element; stepping and the other debug actions go to the thread.
 */
class ProcessEngineStackFrame extends DebugElement implements IStackFrame
{
  private final IProcessStackFrame processStackFrame;
  private final ProcessEngineRequestThread thread;

  ProcessEngineStackFrame(IProcessStackFrame processStackFrame, ProcessEngineRequestThread thread)
  {
    // Taking the target from the thread puts the frame in the same debug target as its thread.
    super(thread.getDebugTarget());
    this.processStackFrame = processStackFrame;
    this.thread = thread;
  }

  @Override
  public IThread getThread()
  {
    return thread;
  }

  @Override
  public IVariable[] getVariables()
  {
    // Read from the engine on each call, so the view shows current values in the engine's order of
    // variables.
    List<Variable> contextVariables = processStackFrame.getContextVariables();
    IVariable[] variables = new IVariable[contextVariables.size()];
    for (int pos = 0; pos < variables.length; pos++)
    {
      Variable variable = contextVariables.get(pos);
      // A null value gets the repository's null class name, through getTypeName.
      variables[pos] = new DebugModelVariable(this, variable.getName(), getTypeName(variable.getValue()),
              variable.getValue());
    }
    return variables;
  }

  private String getTypeName(Object value)
  {
    IIvyScriptClassRepository classRepository = getClassRepository();
    if (value == null)
    {
      return classRepository.getNullClass().getName();
    }
    return classRepository.getIvyClassOf(value).getName();
  }

  private IIvyScriptClassRepository getClassRepository()
  {
    // The cast requires the thread's debug target to be a ProcessEngineDebugTarget; any other
    // target throws ClassCastException.
    return ((ProcessEngineDebugTarget) getDebugTarget()).getIvyScriptClassRepository();
  }

  @Override
  public boolean hasVariables()
  {
    return !processStackFrame.getContextVariables().isEmpty();
  }

  /**
   * A script context that holds the context variables of this frame, to evaluate watch
   * expressions in.
   */
  IIvyScriptContext getIvyScriptContext() throws IvyScriptException
  {
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext();
    IIvyScriptClassRepository classRepository = getClassRepository();
    for (Variable variable : processStackFrame.getContextVariables())
    {
      Object value = variable.getValue();
      // Each variable is declared before its value is set; a null value is declared with the
      // Object class, while getTypeName shows the null class for display.
      context.declareVariable(variable.getName(),
              value == null ? classRepository.getObjectClass() : classRepository.getIvyClassOf(value));
      context.setObject(variable.getName(), value);
    }
    return context;
  }

  /**
   * The process of the executing element as the designer knows it, to show it in its editor; null
   * if it cannot be found.
   */
  IProcess getProcess()
  {
    IProcessElement element = processStackFrame.getExecutingProcessElement();
    IProcessModelVersion pmv = processStackFrame.getProcessRequest().getProcessModelVersion();
    // Without an executing element or a process model version there is nothing to look up, so null
    // is returned instead of failing.
    if (element == null || pmv == null)
    {
      return null;
    }
    // Searches the version's project for the process guid carried by the element id; a miss gives
    // null, as the method's contract states.
    return IProjectProcessManager.of(pmv.project()).findProcess(element.getId().getProcessGuid(), false);
  }

  @Override
  public int getLineNumber()
  {
    // -1 tells the debug platform that no source line is known; a process frame has no text
    // position.
    return -1;
  }

  @Override
  public int getCharStart()
  {
    return -1;
  }

  @Override
  public int getCharEnd()
  {
    return -1;
  }

  @Override
  public String getName()
  {
    IProcessElement element = processStackFrame.getExecutingProcessElement();
    if (element == null)
    {
      // Before any element executes, the request's own text names the frame.
      return processStackFrame.getProcessRequest().toString();
    }
    return element.toDisplayString();
  }

  @Override
  public IRegisterGroup[] getRegisterGroups() throws DebugException
  {
    // Process frames have no registers; an empty array, not null, keeps callers that iterate over
    // it working.
    return new IRegisterGroup[0];
  }

  @Override
  public boolean hasRegisterGroups() throws DebugException
  {
    return false;
  }

  @Override
  public String getModelIdentifier()
  {
    // Reusing the thread's identifier keeps the frame in the same debug model as its thread.
    return thread.getModelIdentifier();
  }

  @Override
  public boolean canStepInto()
  {
    // The frame keeps no stepping state of its own; every stepping decision is the thread's.
    return thread.canStepInto();
  }

  @Override
  public boolean canStepOver()
  {
    return thread.canStepOver();
  }

  @Override
  public boolean canStepReturn()
  {
    return thread.canStepReturn();
  }

  @Override
  public boolean isStepping()
  {
    return thread.isStepping();
  }

  @Override
  public void stepInto() throws DebugException
  {
    thread.stepInto();
  }

  @Override
  public void stepOver() throws DebugException
  {
    thread.stepOver();
  }

  @Override
  public void stepReturn() throws DebugException
  {
    thread.stepReturn();
  }

  @Override
  public boolean canResume()
  {
    return thread.canResume();
  }

  @Override
  public boolean canSuspend()
  {
    return thread.canSuspend();
  }

  @Override
  public boolean isSuspended()
  {
    return thread.isSuspended();
  }

  @Override
  public void resume() throws DebugException
  {
    thread.resume();
  }

  @Override
  public void suspend() throws DebugException
  {
    thread.suspend();
  }

  @Override
  public boolean canTerminate()
  {
    return thread.canTerminate();
  }

  @Override
  public boolean isTerminated()
  {
    return thread.isTerminated();
  }

  @Override
  public void terminate() throws DebugException
  {
    // Terminating from the frame ends the whole request thread, not just this frame.
    thread.terminate();
  }
}
