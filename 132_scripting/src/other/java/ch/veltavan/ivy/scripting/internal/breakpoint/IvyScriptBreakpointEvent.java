/*
 * Immutable record of one suspension or resumption, built by the manager and handed to every
 * registered listener; the getters return the constructor values unchanged.
 */
package ch.veltavan.ivy.scripting.internal.breakpoint;

import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpoint;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointEvent;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class IvyScriptBreakpointEvent implements IIvyScriptBreakpointEvent
{ 
  private final IIvyScriptBreakpoint breakpoint;
  private final IIvyScriptInstruction instruction;
  private final IIvyScriptContext currentContext;
  /**
   * The manager passes the current thread here, so this is the thread blocked between the
   * SUSPENDED and RESUMED events and the one to pass to resumeFromBreakpoint.
   */
  private final Thread suspendedThread;
  private final Kind kind;
  
  public IvyScriptBreakpointEvent(IIvyScriptBreakpoint breakpoint, IIvyScriptInstruction instruction, IIvyScriptContext currentContext, Thread suspendedThread, Kind kind)
  { 
    this.breakpoint = breakpoint;
    this.instruction = instruction;
    this.currentContext = currentContext;
    this.suspendedThread = suspendedThread;
    this.kind = kind;
  }

  @Override
  public IIvyScriptBreakpoint getBreakpoint()
  {
    return this.breakpoint;
  }

  @Override
  public IIvyScriptInstruction getInstruction()
  {
    return this.instruction;
  }

  @Override
  public IIvyScriptContext getCurrentContext()
  {
    return this.currentContext;
  }

  @Override
  public Thread getSuspendedThread()
  {
    return this.suspendedThread;
  }

  @Override
  public Kind getKind()
  {
    return this.kind;
  }
  
  @Override
  public String toString()
  { 
    // Only kind, breakpoint and thread are printed; instruction and context are left out. With the
    // short prefix style the result reads like
    // IvyScriptBreakpointEvent[Kind=SUSPENDED,Breakpoint=...,SuspendedThread=...].
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("Kind", kind);
    builder.append("Breakpoint", breakpoint);
    builder.append("SuspendedThread", suspendedThread);
    return builder.toString();
  }
}
