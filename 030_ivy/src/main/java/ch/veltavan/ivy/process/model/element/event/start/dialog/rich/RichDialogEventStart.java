package ch.veltavan.ivy.process.model.element.event.start.dialog.rich;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;

/**
 * A rich client event start that asynchronously starts the user dialog.
 */
public interface RichDialogEventStart extends DialogEventStart {
}
