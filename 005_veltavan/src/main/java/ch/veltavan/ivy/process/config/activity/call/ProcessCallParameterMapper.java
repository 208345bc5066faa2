/*
 * Copies the caller input and output mappings from a process-creation request onto a
 * ProcessCaller, adding them to the mappings its parameters and output already hold.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;

import java.util.function.UnaryOperator;

public class ProcessCallParameterMapper {

  private final ProcessCaller caller;

  public ProcessCallParameterMapper(ProcessCaller caller) {
    this.caller = caller;

  }

  /**
   * Input mappings go to the caller's parameters and output mappings to its output, each combined
   * with the existing ones through addAll.
   */
  public void mapParams(ProcessCreationMappingParams params) {
    var callMappings = new Mappings(params.getCallerInMappings());
    modifyCallMappings(input -> input.setMappings(input.getMappings().addAll(callMappings)));

    var outMappings = new Mappings(params.getCallerOutMappings());
    modifyOutMappings(output -> output.setMappings(output.getMappings().addAll(outMappings)));
  }

  /**
   * Reads the caller's parameters, applies the modification and writes back whatever MappingCode
   * it returns, so the lambda must return the code to store.
   */
  private void modifyCallMappings(UnaryOperator<MappingCode> modification) {
    caller.setParameters(modification.apply(caller.getParameters()));
  }

  /**
   * Same read-modify-write pattern as modifyCallMappings, applied to the caller's output.
   */
  private void modifyOutMappings(UnaryOperator<MappingCode> modification) {
    caller.setOutput(modification.apply(caller.getOutput()));
  }
}
