/*
 * Default rule for ProcessCaller activities: as static defaults, the call target is set to
 * ProcessCallSignature.EMPTY and the parameter mapping to MappingCode.EMPTY.
 */
package ch.veltavan.ivy.process.model.service.defaults.activity;

import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class ProcessCallerRule extends DefaultInscriptionService.TypedDefaultValueRule<ProcessCaller> {

  public ProcessCallerRule() {
    super(ProcessCaller.class);
  }

  @Override
  public void setStaticDefaults(ProcessCaller element) {
    element.setCallTarget(ProcessCallSignature.EMPTY);
    element.setParameters(MappingCode.EMPTY);
  }
}
