/*
 * Abstract base for callable start nodes that keeps their call signature, parameter mapping and
 * result mapping in the node config under the keys "signature", "input" and "result". Input and
 * result are each one ParameterizedMapCodeValue that pairs a parameter list with mapping code. The
 * mapping setters replace only the code half and carry the stored parameters over.
 */
package ch.veltavan.ivy.process.model.simpl.event.start;

import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventMapping;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventResultMapping;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.schema.adapter.script.ParameterizedMapCodeValue;

import java.util.List;
import java.util.Optional;

public abstract class CallableStartS extends NodeS implements CallableStartEventMapping, CallableStartEventResultMapping {

  public CallableStartS(ProcessNode node) {
    super(node);
  }

  @Override
  public CallSignature getSignature() {
    return config().read("signature");
  }

  @Override
  public void setSignature(CallSignature signature) {
    config().write("signature", signature);
  }

  @Override
  public MappingCode getParameterMappings() {
    return getInput().mapCode();
  }

  @Override
  public void setParameterMappings(MappingCode mappingCode) {
    setInput(new ParameterizedMapCodeValue(getInput().parameters(), mappingCode));
  }

  /**
   * Falls back to empty parameters and MappingCode.EMPTY when "input" holds nothing, so the
   * mapping getter and setter never work on null.
   */
  private ParameterizedMapCodeValue getInput() {
    return Optional.ofNullable(config().read("input", ParameterizedMapCodeValue.class))
      .orElse(new ParameterizedMapCodeValue(List.of(), MappingCode.EMPTY));
  }

  public void setInput(ParameterizedMapCodeValue input) {
    config().write("input", input);
  }

  @Override
  public MappingCode getResultMappings() {
    return getResult().mapCode();
  }

  @Override
  public void setResultMappings(MappingCode mappings) {
    setResult(new ParameterizedMapCodeValue(getResult().parameters(), mappings));
  }

  private ParameterizedMapCodeValue getResult() {
    return Optional.ofNullable(config().read("result", ParameterizedMapCodeValue.class))
      .orElse(new ParameterizedMapCodeValue(List.of(), MappingCode.EMPTY));
  }

  public void setResult(ParameterizedMapCodeValue input) {
    config().write("result", input);
  }

}
