/*
 * Marks dialog exits of rich dialogs, adding no members to DialogExit.
 */
package ch.veltavan.ivy.process.model.element.event.end.dialog.rich;

import ch.veltavan.ivy.process.model.element.event.end.dialog.DialogExit;

public interface RichDialogExit extends DialogExit {
}
