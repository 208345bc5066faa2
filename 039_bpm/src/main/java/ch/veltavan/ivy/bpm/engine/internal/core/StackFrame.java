/*
 * Immutable record of one process call: the calling element, the start element of the callee, the
 * caller's process data and a call event id. All four values are required to be non-null.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;

import java.util.UUID;

public class StackFrame
{
  private final String callEventId;
  private final ProcessElement caller;
  private final ProcessElement calleeStart;
  private final Object processData;

  public StackFrame(ProcessElement caller, ProcessElement calleeStart, Object processData)
  {
    API.checkParameterNotNull(caller, "caller");
    API.checkParameterNotNull(calleeStart, "calleeStart");
    API.checkParameterNotNull(processData, "processData");
    
    this.caller = caller;
    this.calleeStart = calleeStart;
    this.processData = processData;
    // A fresh random UUID gives each new frame its own id. The other constructor takes an existing
    // id instead.
    this.callEventId = UUID.randomUUID().toString();
  }

  /**
   * Keeps the given id, so several frames can share one call event id.
   */
  public StackFrame(String callEventId, ProcessElement caller, ProcessElement calleeStart, Object processData)
  {
    API.checkParameterNotNull(callEventId, "callEventId");
    API.checkParameterNotNull(caller, "caller");
    API.checkParameterNotNull(calleeStart, "calleeStart");
    API.checkParameterNotNull(processData, "processData");

    this.callEventId = callEventId;
    this.caller = caller;
    this.calleeStart = calleeStart;
    this.processData = processData;
  }
      
  public Object getProcessData()
  {
    return processData;
  }

  public ProcessElement getCaller()
  {
    return caller;
  }

  public ProcessElement getCalleeStart()
  {
    return calleeStart;
  }
    
  public String getCallEventId()
  {
    return callEventId;
  }
  
  @Override
  public String toString()
  {
    // The event id and the callee start are left out of this text.
    return "StackFrame [caller=" + caller + ", data=" + processData + "]";
  }
}
