/*
 * Marker type narrowing dialog event starts to HTML dialogs, adding no members.
 */
package ch.veltavan.ivy.process.model.element.event.start.dialog.html;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;

public interface HtmlDialogEventStart extends DialogEventStart {}
