/*
 * Maps a dialog call activity's target dialog, input parameters and output mapping onto aspects of
 * the wrapped element. The target is split into a dialog id and a start-method reference, each
 * held in its own aspect. Parameters use the request aspects and output uses the response aspects,
 * each stored as a mapping table plus script code.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.event.start.value.CallSignatureRefConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class DialogCallZ extends ProcessElementZ implements DialogCall
{
  public DialogCallZ(ZObject legazyZObject)
  {
    super(legazyZObject);
  }

  @Override
  public UserDialogStart getTargetDialog()
  {
    UserDialogId id = UserDialogId.create(findAspect(Aspects.USER_DIALOG_ID));
    // The start method is parsed from its aspect string by CallSignatureRefConverter;
    // setTargetDialog writes it back with the same converter's toString.
    CallSignatureRef startMethod = CallSignatureRefConverter.fromString(findAspect(Aspects.USER_DIALOG_START));
    return new UserDialogStart(id, startMethod);
  }

  @Override
  public void setTargetDialog(UserDialogStart target)
  {
    // Stores the id's raw form, which UserDialogId.create parses again on read.
    setAspect(Aspects.USER_DIALOG_ID, target.getId().getRawId());
    setAspect(Aspects.USER_DIALOG_START, CallSignatureRefConverter.toString(target.getStartMethod()));
  }

  @Override
  public MappingCode getParameters()
  {
    // Reads the request pair of aspects; getOutput reads the response pair in the same shape.
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.REQUEST_MAPPING_ACTION)),
            findAspect(Aspects.REQUEST_ACTION_CODE));
  }

  @Override
  public void setParameters(MappingCode mappingCode)
  {
    setAspect(Aspects.REQUEST_MAPPING_ACTION, MappingsConverter.toAspect(mappingCode.getMappings()));
    setAspect(Aspects.REQUEST_ACTION_CODE, mappingCode.getCode());
  }

  @Override
  public MappingCode getOutput()
  {
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.RESPONSE_MAPPING_ACTION)),
            findAspect(Aspects.RESPONSE_ACTION_CODE));
  }

  @Override
  public void setOutput(MappingCode actionScript)
  {
    setAspect(Aspects.RESPONSE_MAPPING_ACTION, MappingsConverter.toAspect(actionScript.getMappings()));
    setAspect(Aspects.RESPONSE_ACTION_CODE, actionScript.getCode());
  }

}
