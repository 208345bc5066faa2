/*
 * Describes an element that calls a process: a call target signature, parameter mapping code and,
 * through ScriptableOutput, output mapping code.
 */
package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.value.MappingCode;

/**
 * A process caller has a target and parameters
 */
public interface ProcessCaller extends ScriptableOutput
{
  /**
   * DialogCaller implements this pair by converting its stored dialog target.
   */
  public ProcessCallSignature getCallTarget();
  public void setCallTarget(ProcessCallSignature target);

  MappingCode getParameters();
  void setParameters(MappingCode parameters);

}
