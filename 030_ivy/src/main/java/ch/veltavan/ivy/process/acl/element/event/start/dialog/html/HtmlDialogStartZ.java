/*
 * Wraps a legacy ZObject as an HTML dialog start and adds the predefined tags that such starts
 * report.
 */
package ch.veltavan.ivy.process.acl.element.event.start.dialog.html;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.event.start.dialog.DialogStartZ;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.value.Tags;

public class HtmlDialogStartZ extends DialogStartZ implements HtmlDialogStart
{

  public HtmlDialogStartZ(ZObject legacyZO)
  {
    super(legacyZO);
  }

  @Override
  public Tags getPredefinedTags()
  {
    // Builds the result from Tags.EMPTY on every call, so the predefined tags never depend on the
    // wrapped object.
    return Tags.EMPTY.add("demo");
  }

}
