/*
 * Concrete HtmlDialogEnd over a ZObject that adds no members, so all its behaviour comes from
 * DialogEndZ and ProcessElementZ.
 */
package ch.veltavan.ivy.process.acl.element.event.end.dialog.html;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.event.end.dialog.DialogEndZ;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogEnd;

public class HtmlDialogEndZ extends DialogEndZ implements HtmlDialogEnd
{
  public HtmlDialogEndZ(ZObject object)
  {
    super(object);
  }
}
