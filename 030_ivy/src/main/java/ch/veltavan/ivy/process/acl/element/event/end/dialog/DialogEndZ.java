/*
 * Abstract DialogEnd element built on ProcessElementZ that passes its ZObject unchanged to the
 * superclass; concrete dialog kinds extend it.
 */
package ch.veltavan.ivy.process.acl.element.event.end.dialog;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.event.end.dialog.DialogEnd;

public abstract class DialogEndZ extends ProcessElementZ implements DialogEnd
{
  public DialogEndZ(ZObject object)
  {
    super(object);
  }
}
