/*
 * Subtype of DialogMethodStart that declares no members of its own.
 */
package ch.veltavan.ivy.process.model.element.event.start.dialog.html;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogMethodStart;

public interface HtmlDialogMethodStart extends DialogMethodStart
{
}
