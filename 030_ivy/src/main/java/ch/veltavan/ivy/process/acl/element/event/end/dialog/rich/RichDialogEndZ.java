/*
 * Types a dialog end element as RichDialogEnd. All of its behaviour comes from DialogEndZ, which
 * receives the ZObject unchanged.
 */
package ch.veltavan.ivy.process.acl.element.event.end.dialog.rich;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.event.end.dialog.DialogEndZ;
import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogEnd;

public class RichDialogEndZ extends DialogEndZ implements RichDialogEnd
{
  public RichDialogEndZ(ZObject object)
  {
    super(object);
  }
}
