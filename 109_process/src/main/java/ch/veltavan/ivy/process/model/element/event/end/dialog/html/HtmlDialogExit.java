package ch.veltavan.ivy.process.model.element.event.end.dialog.html;

import ch.veltavan.ivy.process.model.element.event.end.dialog.DialogExit;

/**
 * A HtmlDialogExit is the exit event of a HtmlDialog.
 */
public interface HtmlDialogExit extends DialogExit {

}
