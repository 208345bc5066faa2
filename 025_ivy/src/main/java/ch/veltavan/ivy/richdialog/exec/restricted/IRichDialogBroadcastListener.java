package ch.veltavan.ivy.richdialog.exec.restricted;

/**
 * Interface that should be implemented by all classes, which want to be able to receive Broadcasts from Rich Dialog and all embedded Rich Sub
 * Dialogs of that given Rich Dialog.
 * 
 */
public interface IRichDialogBroadcastListener
{
  /**
   *  This method gets notified each time when the related Rich Dialog or all his embedded Rich Sub Dialogs
   *  broadcasts.
   *  
   *  @param rdEvent
   *         The event, which contains the wanted informations about the dialog and the broadcast. 
   */  
  void rdBroadcastReceived(RdBroadcastEvent rdEvent);
}
