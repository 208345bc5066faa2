/*
 * Holds the process, element info and meta info shared by the executor parameter subclasses. The
 * fields are public and not final.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.params;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;

public class ExecutorParams
{

  public ch.veltavan.ivy.bpm.engine.internal.model.Process process;
  public ProcessElementInfo info;
  public IBpmnElementMetaInfo<?, ?> metaInfo;

  public ExecutorParams(IProcess process, ProcessElementInfo info, IBpmnElementMetaInfo<?, ?> metaInfo)
  {
    // Downcasts to the internal Process type, which throws ClassCastException for any other
    // IProcess implementation.
    this.process = (ch.veltavan.ivy.bpm.engine.internal.model.Process) process;
    this.info = info;
    this.metaInfo = metaInfo;
  }
}
