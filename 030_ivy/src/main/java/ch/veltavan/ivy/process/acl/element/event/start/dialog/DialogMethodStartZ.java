/*
 * Adapts a legacy ZObject to the DialogMethodStart model using the user-dialog method aspects. The
 * signature comes from the method name and the in/out declarations. Parameter and result mappings
 * each pair a map-action table aspect with a code aspect. The GUID is validated before it is
 * stored.
 */
package ch.veltavan.ivy.process.acl.element.event.start.dialog;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.event.start.value.CallSignatureConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.util.GuidUtil;

public abstract class DialogMethodStartZ extends ProcessElementZ implements DialogMethodStart
{
  public DialogMethodStartZ (ZObject object)
  {
    super(object);
  }

  @Override
  public CallSignature getSignature()
  {
    // No parameter info aspects are kept here, so empty strings stand in for the input and output
    // info. DialogStartZ overrides this to read real info aspects.
    return CallSignatureConverter.createFromLegacyAspects(
      findAspect(Aspects.USER_DIALOG_METHOD_NAME),
      findAspect(Aspects.USER_DIALOG_METHOD_IN_PARAMETER_DECL),
      "",
      findAspect(Aspects.USER_DIALOG_METHOD_OUT_PARAMETER_DECL),
      "");
  }

  @Override
  public void setSignature(CallSignature signature)
  {
    // Writes only the name and the two declaration aspects, the same three that getSignature
    // reads. The input tuple uses the PARAM variable name and the output tuple the RESULT name.
    setAspect(Aspects.USER_DIALOG_METHOD_NAME, CallSignatureConverter.toLegacySignatureAspectStrict(signature));
    setAspect(Aspects.USER_DIALOG_METHOD_IN_PARAMETER_DECL, CallSignatureConverter.toInputTupleAspect(signature, IvyScriptProcessVariables.PARAM.getVariableName()));
    setAspect(Aspects.USER_DIALOG_METHOD_OUT_PARAMETER_DECL, CallSignatureConverter.toOutputTupleAspect(signature, IvyScriptProcessVariables.RESULT.getVariableName()));
  }

  @Override
  public final MappingCode getResultMappings()
  {
    // Final, reading the out-parameter map action and the out action code, which are kept apart
    // from the in-parameter aspects used by getParameterMappings.
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.USER_DIALOG_METHOD_OUT_PARAMETER_MAP_ACTION)),
            findAspect(Aspects.USER_DIALOG_OUT_ACTION_CODE));
  }

  @Override
  public final void setResultMappings(MappingCode result)
  {
    setAspect(Aspects.USER_DIALOG_METHOD_OUT_PARAMETER_MAP_ACTION, MappingsConverter.toAspect(result.getMappings()));
    setAspect(Aspects.USER_DIALOG_OUT_ACTION_CODE, result.getCode());
  }

  @Override
  public MappingCode getParameterMappings()
  {
    // Parameter mappings come from the in-parameter map action table together with the in action
    // code.
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.USER_DIALOG_METHOD_IN_PARAMETER_MAP_ACTION)),
            findAspect(Aspects.USER_DIALOG_IN_ACTION_CODE));
  }

  @Override
  public void setParameterMappings(MappingCode inMappings)
  {
    setAspect(Aspects.USER_DIALOG_METHOD_IN_PARAMETER_MAP_ACTION, MappingsConverter.toAspect(inMappings.getMappings()));
    setAspect(Aspects.USER_DIALOG_IN_ACTION_CODE, inMappings.getCode());
  }

  @Override
  public void setGuid(String newGuid)
  {
    // Same check as in DialogEventStartZ: an invalid string throws before the GUID aspect is
    // touched.
    if (!GuidUtil.isGuid(newGuid))
    {throw new IllegalArgumentException("given string '"+newGuid+"' is not a valid GUID.");}
    setAspect(Aspects.GUID, newGuid);
  }

  @Override
  public String getGuid()
  {
    return findAspect(Aspects.GUID);
  }


}
