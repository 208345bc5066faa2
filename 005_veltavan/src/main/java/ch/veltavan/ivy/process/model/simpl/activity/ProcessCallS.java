/*
 * Abstract base for process-calling nodes that keeps the call target, parameter mapping and output
 * mapping in the node's config(), so subclasses inherit these accessors. Each getter and setter
 * pair shares one string key.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

public abstract class ProcessCallS extends NodeS implements ProcessCaller
{
  public ProcessCallS(ProcessNode node) {
    super(node);
  }

  /**
   * The signature is kept under "processCall", a key that does not match the method name.
   */
  @Override
  public ProcessCallSignature getCallTarget() {
    return config().read("processCall");
  }

  @Override
  public void setCallTarget(ProcessCallSignature signature) {
    config().write("processCall", signature);
  }

  @Override
  public MappingCode getParameters() {
    return config().read("call");
  }

  @Override
  public void setParameters(MappingCode mappingCode) {
    config().write("call", mappingCode);
  }

  @Override
  public MappingCode getOutput() {
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output) {
    config().write("output", output);
  }

}
