/*
 * Fills a DialogCreationParameters.Builder from an InOutMappingModel. It takes the start
 * signature, the internal data class fields and four mapping lists from the model and passes them
 * to the builder. The class has only static members, and its private constructor stops instances.
 */
package ch.veltavan.ivy.dialog.configuration;

import static ch.veltavan.ivy.dialog.configuration.UserDialogConstants.DEFAULT_START_METHOD_NAME;
import static ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables.IN;
import static ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables.OUT;
import static ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables.PARAM;
import static ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables.RESULT;

import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters.Builder;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingModel;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.List;

public class DialogCreatorUtil
{  
  private DialogCreatorUtil()
  {
  }
  
  public static void addMapping(Builder builder,
          InOutMappingModel inOutDataMappingModel, IIvyScriptClassRepository scriptRepo)
  {
    // Each mapping list is requested with a pair of script variable names: IN and PARAM for caller
    // input, OUT and RESULT for caller output, PARAM and OUT for callee parameters, IN and RESULT
    // for callee results.
    List<Mapping> callInput = 
            inOutDataMappingModel.getCallerInMappings(IN.getVariableName(), PARAM.getVariableName());
    List<Mapping> callOutput = 
            inOutDataMappingModel.getCallerOutMappings(OUT.getVariableName(), RESULT.getVariableName());
    List<Mapping> calleeInput = 
            inOutDataMappingModel.getCalleeParamMappings(PARAM.getVariableName(), OUT.getVariableName());
    List<Mapping> calleeOutput = 
            inOutDataMappingModel.getCalleeResultMappings(IN.getVariableName(), RESULT.getVariableName());
    // The signature is built under DEFAULT_START_METHOD_NAME and resolved against scriptRepo.
    // Because signature(CallSignature) replaces the builder's default signature, the start name
    // comes from here.
    CallSignature start = inOutDataMappingModel.getSignature(DEFAULT_START_METHOD_NAME, scriptRepo);
    builder
            .signature(start)
            .dataClassFields(inOutDataMappingModel.getInternalDataClassFields())
            .inMappings(callInput)
            .outMappings(callOutput)
            .calleeParamMappings(calleeInput)
            .calleeResultMappings(calleeOutput);
  }
}
