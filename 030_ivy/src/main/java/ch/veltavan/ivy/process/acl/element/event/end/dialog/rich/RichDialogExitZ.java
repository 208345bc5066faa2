/*
 * Types a dialog exit element as RichDialogExit. All of its behaviour comes from DialogExitZ,
 * which receives the ZObject unchanged.
 */
package ch.veltavan.ivy.process.acl.element.event.end.dialog.rich;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.event.end.dialog.DialogExitZ;
import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogExit;

public class RichDialogExitZ extends DialogExitZ implements RichDialogExit
{
  public RichDialogExitZ(ZObject object)
  {
    super(object);
  }
}
