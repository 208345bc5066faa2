/*
 * Marks dialog ends of rich dialogs, adding no members to DialogEnd.
 */
package ch.veltavan.ivy.process.model.element.event.end.dialog.rich;

import ch.veltavan.ivy.process.model.element.event.end.dialog.DialogEnd;

public interface RichDialogEnd extends DialogEnd {
}
