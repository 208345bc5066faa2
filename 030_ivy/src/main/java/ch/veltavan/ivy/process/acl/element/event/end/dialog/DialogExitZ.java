/*
 * Abstract DialogExit element built on ProcessElementZ that hands its ZObject straight to the
 * superclass constructor; concrete dialog kinds extend it.
 */
package ch.veltavan.ivy.process.acl.element.event.end.dialog;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.event.end.dialog.DialogExit;

public abstract class DialogExitZ extends ProcessElementZ implements DialogExit
{
  public DialogExitZ(ZObject object)
  {
    super(object);
  }
}
