/*
 * Exposes a legacy ZObject as a RichDialogEventStart; the class adds no members, so all behaviour
 * comes from DialogEventStartZ, which is handed the wrapped object.
 */
package ch.veltavan.ivy.process.acl.element.event.start.dialog.rich;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.event.start.dialog.DialogEventStartZ;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogEventStart;

public class RichDialogEventStartZ extends DialogEventStartZ implements RichDialogEventStart
{
  public RichDialogEventStartZ(ZObject legacyZO)
  {
    super(legacyZO);
  }
}
