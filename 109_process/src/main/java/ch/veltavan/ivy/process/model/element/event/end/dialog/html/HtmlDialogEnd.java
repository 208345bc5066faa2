package ch.veltavan.ivy.process.model.element.event.end.dialog.html;

import ch.veltavan.ivy.process.model.element.event.end.dialog.DialogEnd;

/**
 * A HtmlDialogEnd is the end event of a HtmlDialog.
 */
public interface HtmlDialogEnd extends DialogEnd {

}
