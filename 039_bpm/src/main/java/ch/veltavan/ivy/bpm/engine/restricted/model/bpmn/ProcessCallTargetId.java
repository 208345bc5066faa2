/*
 * Pairs an engine with the PID of a call start to identify where a process call goes; toString
 * prints both.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.process.model.value.PID;

public class ProcessCallTargetId
{
  private final IBpmEngine engine;
  private final PID callStartId;

  /**
   * Neither argument is checked for null here.
   */
  public ProcessCallTargetId(IBpmEngine engine, PID callStartId)
  {
    this.engine = engine;
    this.callStartId = callStartId;
  }

  public PID getCallStartId()
  {
    return this.callStartId;
  }

  public IBpmEngine getBpmEngine()
  {
    return this.engine;
  }

  @Override
  public String toString()
  {
    return "ProcessCallTargetId[engine=" + this.engine + ", pid=" + this.callStartId + "]";
  }
  
}
