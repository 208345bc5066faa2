/*
 * Copies the mappings, start signature and internal data class fields of an in/out mapping model
 * onto a process creator builder in one call.
 */
package ch.veltavan.ivy.process.rdm.resource;

import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingModel;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.List;

public class ProcessCreatorUtil
{
  private ProcessCreatorUtil()
  {
    // utility class, not instantiable
  }

  public static void addMapping(ProcessCreator.Builder pcb, InOutMappingModel inOutMappingModel, IIvyScriptClassRepository scriptRepo)
  {
    // Each mapping list is requested from the model with a pair of process variable names: caller
    // input uses IN and PARAM, and caller output uses OUT and RESULT.
    List<Mapping> callerInput = inOutMappingModel.getCallerInMappings(IvyScriptProcessVariables.IN.getVariableName(), IvyScriptProcessVariables.PARAM.getVariableName());
    List<Mapping> callerOutput = inOutMappingModel.getCallerOutMappings(IvyScriptProcessVariables.OUT.getVariableName(), IvyScriptProcessVariables.RESULT.getVariableName());
    // Callee mappings use PARAM with OUT for parameters and IN with RESULT for results.
    List<Mapping> calleeInput = inOutMappingModel.getCalleeParamMappings(IvyScriptProcessVariables.PARAM.getVariableName(), IvyScriptProcessVariables.OUT.getVariableName());
    List<Mapping> calleeOutput = inOutMappingModel.getCalleeResultMappings(IvyScriptProcessVariables.IN.getVariableName(), IvyScriptProcessVariables.RESULT.getVariableName());
    // The start signature is built under the name call, resolving types through the given script
    // class repository.
    CallSignature start = inOutMappingModel.getSignature("call", scriptRepo);
    // The builder is changed in place, so nothing is returned; the data class fields only take
    // effect if the data class does not exist yet when the process is created.
    pcb.dataClassFields(inOutMappingModel.getInternalDataClassFields()).signature(start).callerInMappings(callerInput)
        .callerOutMappings(callerOutput).calleeParamMappings(calleeInput).calleeResultMappings(calleeOutput);
  }
}
