package ch.veltavan.ivy.process.model.element.event.start.dialog.rich;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogMethodStart;

/**
 * Method start of a rich dialog; it adds only the UI event flag to DialogMethodStart.
 */
public interface RichDialogMethodStart extends DialogMethodStart
{
  /**
   * Determines if outing ui events (like value changes, button clicks, etc)
   * are disabled or enabled on this method start.
   * @return <code>true</code> if this method can not be used to start a dialog and
   * fire ui events, <code>false</code> if this method can also be used
   * to create sub dialogs that fire ui events.
   */
  boolean areUiEventsDisabled();
}
