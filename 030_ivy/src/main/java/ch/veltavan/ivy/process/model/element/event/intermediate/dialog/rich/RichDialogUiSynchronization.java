package ch.veltavan.ivy.process.model.element.event.intermediate.dialog.rich;

import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateEvent;

/**
 * Synchronizes the rich dialog on an embedded sub dialog
 * so that the rich dialog is blocked
 * until the embedded sub dialog has reached this synchronization event.
 */
public interface RichDialogUiSynchronization extends IntermediateEvent {

}
