/*
 * HTML dialog starts, whose predefined tags are built by adding the standard DEMO tag to the empty
 * set.
 */
package ch.veltavan.ivy.process.model.element.event.start.dialog.html;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.value.Tags;

public interface HtmlDialogStart extends DialogStart {

  @Override
  default Tags getPredefinedTags() {
    return Tags.EMPTY.add(Tags.Standard.DEMO);
  }
}
