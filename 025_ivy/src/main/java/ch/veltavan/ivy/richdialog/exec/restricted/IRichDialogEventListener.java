package ch.veltavan.ivy.richdialog.exec.restricted;

/**
 * Interface that should be implemented by all classes, which want to be informed when events occurs in their Rich Dialogs.
 * 
 */
public interface IRichDialogEventListener
{
  /**
   *  This method gets notified each time when Rich Dialog events occurs.
   *  
   *  @param rdEvent
   *         The event, which contains the wanted informations about what happened where. 
   */
  void rdEventFired(RdPanelEvent rdEvent);
}
