package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;

/**
 * Process start for a rich dialog widget event. unmapEvents clears the mapping for one action
 * type.
 */
public interface IRichDialogEventInfo extends IProcessStartInfo
{
  /**
   * set the element's mappedEvent to null, that the user has to reset all
   * mappings for this event type
   * 
   * @param action
   */
  public void unmapEvents(IWidgetEventAction.Type action);

}
