/*
 * Adapts a call-sub start element held in a legacy ZObject to the CallSubStart model by reading
 * and writing named aspects through the ProcessElementZ base. The call signature is spread over
 * five aspects: the signature itself, plus declaration and info aspects for the input and output
 * parameters. CallSignatureConverter merges these aspects on read and splits them on write.
 * Parameter and result mappings are each kept as a table aspect plus a code aspect and rebuilt
 * into MappingCode values.
 */
package ch.veltavan.ivy.process.acl.element.event.start;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.event.start.value.CallSignatureConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

public class CallSubStartZ extends ProcessElementZ implements CallSubStart
{
  public CallSubStartZ(ZObject object)
  {
    super(object);
  }

  @Override
  public CallSignature getSignature()
  {
    return CallSignatureConverter.createFromLegacyAspects(
            findAspect(Aspects.CALL_SIGNATURE),
            findAspect(Aspects.INPUT_PARAMETER_DECL),
            findAspect(Aspects.INPUT_PARAMETER_INFO),
            findAspect(Aspects.OUTPUT_PARAMETER_DECL),
            findAspect(Aspects.OUTPUT_PARAMETER_INFO));
  }

  @Override
  public void setSignature(CallSignature signature)
  {
    // The strict converter variant writes the signature aspect, and all five aspects are derived
    // from the same signature on each call.
    setAspect(Aspects.CALL_SIGNATURE, CallSignatureConverter.toLegacySignatureAspectStrict(signature));

    // The input tuple is declared under the process variable name for parameters, and the output
    // tuple under the one for results.
    String tupleName = IvyScriptProcessVariables.PARAM.getVariableName();
    setAspect(Aspects.INPUT_PARAMETER_DECL, CallSignatureConverter.toInputTupleAspect(signature, tupleName));
    setAspect(Aspects.INPUT_PARAMETER_INFO, CallSignatureConverter.toInputInfoAspect(signature));

    String resultName = IvyScriptProcessVariables.RESULT.getVariableName();
    setAspect(Aspects.OUTPUT_PARAMETER_DECL, CallSignatureConverter.toOutputTupleAspect(signature, resultName));
    setAspect(Aspects.OUTPUT_PARAMETER_INFO, CallSignatureConverter.toOutputInfoAspect(signature));
  }

  @Override
  public MappingCode getParameterMappings()
  {
    // The table aspect is parsed into mappings; the code aspect is passed through as the script
    // part.
    return new MappingCode(MappingsConverter.fromActionTableScript(findAspect(Aspects.INPUT_PARAMETER_TABLE)), 
            findAspect(Aspects.INPUT_PARAMETER_CODE));
  }

  @Override
  public void setParameterMappings(MappingCode inMappings)
  {
    setAspect(Aspects.INPUT_PARAMETER_TABLE, MappingsConverter.toAspect(inMappings.getMappings()));
    setAspect(Aspects.INPUT_PARAMETER_CODE, inMappings.getCode());
  }

  @Override
  public MappingCode getResultMappings()
  {
    // Results use the output table and output code aspects, mirroring the input pair used for
    // parameters.
    return new MappingCode(MappingsConverter.fromActionTableScript(findAspect(Aspects.OUTPUT_PARAMETER_TABLE)), 
            findAspect(Aspects.OUTPUT_PARAMETER_CODE));
  }

  @Override
  public void setResultMappings(MappingCode mappings)
  {
    setAspect(Aspects.OUTPUT_PARAMETER_TABLE, MappingsConverter.toAspect(mappings.getMappings()));
    setAspect(Aspects.OUTPUT_PARAMETER_CODE, mappings.getCode());
  }  
  
  @Override
  public Tags getPredefinedTags()
  {
    // These tags are fixed and do not depend on the element's aspects.
    return Tags.EMPTY
            .add("connector")
            .add("deprecated")
            .add("demo");
  }
}
