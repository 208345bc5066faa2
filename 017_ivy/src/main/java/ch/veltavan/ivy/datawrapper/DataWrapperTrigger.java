/*
 * Wraps a trigger call activity and summarises its call target: the called process name as text,
 * and the signature of the start element it triggers in simple-name form.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperTrigger extends DataWrapperNode<TriggerCall> {

  public DataWrapperTrigger(TriggerCall triggerCall, IIvyProject ivyProject) {
    super(triggerCall, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    ProcessCallSignature target = getElement().getCallTarget();
    infoMap.put("Called Process", target.getProcessName().toString());
    infoMap.put("Start Element", target.getSignature().toSimpleNameSignature());
  }
}
