/*
 * Wraps a subprocess call and reports from its call target the called process name under "Called
 * Process" and the start element's simple-name signature under "Start Element". Map.put overwrites
 * earlier values for these keys.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperCallSub extends DataWrapperNode<SubProcessCall>
{
  public DataWrapperCallSub(SubProcessCall subProcessCall, IIvyProject ivyProject) {
    super(subProcessCall, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap)
  {
    ProcessCallSignature target = getElement().getCallTarget();
    
    infoMap.put("Called Process", target.getProcessName().toString());
    infoMap.put("Start Element", target.getSignature().toSimpleNameSignature());
  }
}
