/*
 * Extends DialogMethodStartZ so a dialog start also keeps input and output parameter info in the
 * INPUT_PARAMETER_INFO and OUTPUT_PARAMETER_INFO aspects. Both signature accessors are final, so
 * subclasses cannot alter this set of keys.
 */
package ch.veltavan.ivy.process.acl.element.event.start.dialog;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.event.start.value.CallSignatureConverter;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

public abstract class DialogStartZ extends DialogMethodStartZ implements DialogStart
{
  public DialogStartZ(ZObject object)
  {
   super(object);
  }

  @Override
  public final CallSignature getSignature()
  {
    // Unlike the parent, passes the stored info aspects instead of empty strings.
    return CallSignatureConverter.createFromLegacyAspects(
      findAspect(Aspects.USER_DIALOG_METHOD_NAME),
      findAspect(Aspects.USER_DIALOG_METHOD_IN_PARAMETER_DECL),
      findAspect(Aspects.INPUT_PARAMETER_INFO),
      findAspect(Aspects.USER_DIALOG_METHOD_OUT_PARAMETER_DECL),
      findAspect(Aspects.OUTPUT_PARAMETER_INFO));
  }

  @Override
  public final void setSignature(CallSignature signature)
  {
    // The parent writes the name and the declarations. The two info aspects are added afterwards,
    // so getSignature finds all five keys it reads.
    super.setSignature(signature);
    setAspect(Aspects.INPUT_PARAMETER_INFO, CallSignatureConverter.toInputInfoAspect(signature));
    setAspect(Aspects.OUTPUT_PARAMETER_INFO, CallSignatureConverter.toOutputInfoAspect(signature));
  }

}
