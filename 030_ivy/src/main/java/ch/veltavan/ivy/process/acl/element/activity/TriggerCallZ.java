/*
 * Exposes a trigger call element as its call target signature plus request and response mappings,
 * each stored in ZObject aspects and rebuilt into a new value on every get. The layout matches
 * SubProcessCallZ: one PROCESS_CALL aspect, and a mapping table with code for each direction.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.activity.value.ProcessCallSignatureConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class TriggerCallZ extends ProcessElementZ implements TriggerCall
{
  public TriggerCallZ(ZObject legacyZObject)
  {
    super(legacyZObject);
  }

  @Override
  public ProcessCallSignature getCallTarget()
  {
    // The signature is parsed from the single PROCESS_CALL aspect; setCallTarget writes that same
    // key.
    return ProcessCallSignatureConverter.fromLegacyAspect(findAspect(Aspects.PROCESS_CALL));
  }

  @Override
  public void setCallTarget(ProcessCallSignature signature)
  {
    // Converts the signature to its aspect string with the converter that getCallTarget reads back
    // with.
    setAspect(Aspects.PROCESS_CALL, ProcessCallSignatureConverter.toProcessCallSignatureAspect(signature));
  }

  @Override
  public MappingCode getOutput()
  { 
    // The response mapping table is parsed as an action-table script and paired with the response
    // code.
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.RESPONSE_MAPPING_ACTION)),
            findAspect(Aspects.RESPONSE_ACTION_CODE)); 
  }

  @Override
  public void setOutput(MappingCode actionScript)
  {
    // Both response aspects are overwritten together, so the stored table and code always come
    // from one MappingCode.
    setAspect(Aspects.RESPONSE_MAPPING_ACTION, MappingsConverter.toAspect(actionScript.getMappings()));
    setAspect(Aspects.RESPONSE_ACTION_CODE, actionScript.getCode());
  }

  @Override
  public MappingCode getParameters()
  { 
    // Reads the request pair, which is kept apart from the response pair so that parameters and
    // output stay independent.
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.REQUEST_MAPPING_ACTION)),
            findAspect(Aspects.REQUEST_ACTION_CODE)); 
  }

  @Override
  public void setParameters(MappingCode mappingCode)
  {
    // Writes the request table and code under the keys getParameters reads.
    setAspect(Aspects.REQUEST_MAPPING_ACTION, MappingsConverter.toAspect(mappingCode.getMappings()));
    setAspect(Aspects.REQUEST_ACTION_CODE, mappingCode.getCode());
  }
}
