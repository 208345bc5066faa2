/*
 * Request start node whose config holds a call signature, an input that pairs parameters with
 * mapping code, task and case configs, required permissions, two boolean flags and a request
 * value. Every property is a plain read or write of one config key, except the parameter mappings.
 * Those go through the stored input so that its parameter list is kept. The input handling matches
 * CallableStartS, but this class extends NodeS directly.
 */
package ch.veltavan.ivy.process.model.simpl.event.start;

import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.schema.adapter.script.ParameterizedMapCodeValue;

import java.util.List;
import java.util.Optional;

public class RequestStartS extends NodeS implements RequestStart {

  public RequestStartS(ProcessNode node) {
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

  /**
   * Rebuilds the input from the current parameters and the new code. If no input is stored yet,
   * the written value has an empty parameter list.
   */
  @Override
  public void setParameterMappings(MappingCode mappingCode) {
    setInput(new ParameterizedMapCodeValue(getInput().parameters(), mappingCode));
  }

  /**
   * Returns a default of empty parameters and MappingCode.EMPTY when the "input" key holds
   * nothing, so getParameterMappings yields EMPTY rather than null.
   */
  private ParameterizedMapCodeValue getInput() {
    return Optional.ofNullable(config().read("input", ParameterizedMapCodeValue.class))
        .orElse(new ParameterizedMapCodeValue(List.of(), MappingCode.EMPTY));
  }

  /**
   * Replaces parameters and mapping code together, unlike setParameterMappings, which only swaps
   * the code.
   */
  public void setInput(ParameterizedMapCodeValue input) {
    config().write("input", input);
  }

  @Override
  public TaskConfig getTaskConfig() {
    return config().read("task");
  }

  @Override
  public void setTaskConfig(TaskConfig taskConfig) {
    config().write("task", taskConfig);
  }

  @Override
  public CaseConfig getCaseConfig() {
    return config().read("case");
  }

  @Override
  public void setCaseConfig(CaseConfig newConfig) {
    config().write("case", newConfig);
  }

  @Override
  public StartAccessPermissions getRequiredPermissions() {
    return config().read("permission");
  }

  @Override
  public void setRequiredPermissions(StartAccessPermissions permissions) {
    config().write("permission", permissions);
  }

  @Override
  public boolean isTriggerable() {
    return config().read("triggerable");
  }

  @Override
  public void setTriggerable(boolean triggerable) {
    config().write("triggerable", triggerable);
  }

  /**
   * Backed by the key "persistOnStart", whose name differs from the method name.
   */
  @Override
  public boolean isTaskOnCreationPersistent() {
    return config().read("persistOnStart");
  }

  @Override
  public void setTaskOnCreationPersistent(boolean persist) {
    config().write("persistOnStart", persist);
  }

  @Override
  public Request getRequest() {
    return config().read("request");
  }

  @Override
  public void setRequest(Request request) {
    config().write("request", request);
  }

}
