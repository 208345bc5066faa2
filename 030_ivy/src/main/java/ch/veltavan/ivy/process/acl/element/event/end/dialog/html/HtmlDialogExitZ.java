/*
 * Concrete HtmlDialogExit over a ZObject that declares nothing beyond its constructor, so every
 * member comes from DialogExitZ and ProcessElementZ.
 */
package ch.veltavan.ivy.process.acl.element.event.end.dialog.html;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.event.end.dialog.DialogExitZ;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogExit;

public class HtmlDialogExitZ extends DialogExitZ implements HtmlDialogExit
{
  public HtmlDialogExitZ(ZObject object)
  {
    super(object);
  }
}
