package ch.veltavan.ivy.scripting.breakpoint.impl;

import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpoint;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointEvent;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 
 * Implementation of {@link IIvyScriptBreakpointEvent}.
 *
 */
public class IvyScriptBreakpointEvent implements IIvyScriptBreakpointEvent
{
  /**
   * All fields are final and set once, so a single event instance can be handed to every listener
   * in turn.
   */
  private final IIvyScriptBreakpoint breakpoint;
  private final IIvyScriptInstruction instruction;
  private final IIvyScriptContext currentContext;
  /**
   * Always the thread that created the event. For SUSPENDED it is blocked until
   * resumeFromBreakpoint is called with it; for RESUMED it has already continued.
   */
  private final Thread suspendedThread;
  private final Kind kind;

  /**
   * Creates a new IvyScriptBreakPointEvent.
   *
   * @param breakpoint - the breakpoint that was hit
   * @param instruction - the ivy script instruction that was executed when the breakpoint was hit
   * @param currentContext - the current ivy script context specifying all local variables that are in scope
   * @param suspendedThread - the thread that is suspended
   * @param kind - kind of breakpoint event
   */
  public IvyScriptBreakpointEvent(IIvyScriptBreakpoint breakpoint,
          IIvyScriptInstruction instruction,
          IIvyScriptContext currentContext,
          Thread suspendedThread,
          Kind kind)
  {
    super();
    this.breakpoint = breakpoint;
    this.instruction = instruction;
    this.currentContext = currentContext;
    this.suspendedThread = suspendedThread;
    this.kind = kind;
  }

  @Override
  public IIvyScriptBreakpoint getBreakpoint()
  {
    return breakpoint;
  }

  @Override
  public IIvyScriptInstruction getInstruction()
  {
    return instruction;
  }

  @Override
  public IIvyScriptContext getCurrentContext()
  {
    return currentContext;
  }

  @Override
  public Thread getSuspendedThread()
  {
    return suspendedThread;
  }

  @Override
  public Kind getKind()
  {
    return kind;
  }
  
  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    // Instruction and context are not printed, only kind, breakpoint and thread.
    builder.append("Kind", kind);
    builder.append("Breakpoint", breakpoint);
    builder.append("SuspendedThread", suspendedThread);
    return builder.toString();
  }

}
