/*
 * Join gateway node holding only output mapping code, read and written directly under the "output"
 * key of its node config with no default or check.
 */
package ch.veltavan.ivy.process.model.simpl.gate;

import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class JoinS extends NodeS implements Join {

  public JoinS(ProcessNode node) {
    super(node);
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
