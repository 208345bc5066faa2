package ch.veltavan.ivy.process.model.element.event.start.dialog.rich;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;

/**
 * Different broadcasts will enter the
 * rich dialogs process on the specific broadcast start.
 */
public interface RichDialogBroadcastStart extends DialogEventStart {

  /**
   * Returns the configured name for the broadcast
   * accepted by this start.
   */
  String getAcceptedBroadcastName();

  /**
   * Configures the broadcast name accepted by this start.
   */
  void setAcceptedBroadcastName(String acceptedBroadcastName);
}
