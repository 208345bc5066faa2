package ch.veltavan.ivy.process.model.element.event.start.dialog.html;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;

/**
 * A UI / Workflow Dialog Start.
 */
public interface HtmlDialogStart extends DialogStart
{
}
