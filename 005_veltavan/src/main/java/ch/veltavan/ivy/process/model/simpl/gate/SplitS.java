/*
 * Split gateway node whose sole property, its output mapping code, is stored under the "output"
 * key of the node config and returned as written.
 */
package ch.veltavan.ivy.process.model.simpl.gate;

import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

/**
 * Split element implementation.
 */
public class SplitS extends NodeS implements Split {

  public SplitS(ProcessNode node) {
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
