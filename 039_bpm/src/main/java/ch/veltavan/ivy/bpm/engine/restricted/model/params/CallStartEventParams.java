/*
 * Executor parameters for a call start event. It adds no fields, so the process, element info and
 * meta info pass unchanged to ExecutorParams.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.params;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;

public class CallStartEventParams extends ExecutorParams
{

  public CallStartEventParams(IProcess process, ProcessElementInfo info, IBpmnElementMetaInfo<?, ?> metaInfo)
  {
    super(process, info, metaInfo);

  }

}
