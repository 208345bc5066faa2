package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;

/**
 * Interface that should be implemented by all classes, which want to know about calls of 
 * the methods <br> 
 * "IProcessStart.generateRdMethodStart()" <br>
 * "IProcessStart.generateRdMethodStartSubProcess()" <br> 
 * "adapter.generateRdMethodBrokerCall()" <br> 
 * "adapter.generateRdMethodBrokerSubProcess()"
 * <br><br>
 * (the ones with the 'Rd' prefix) of one of their related Rich Sub Dialogs.
 * 
 */
public interface IRichDialogMethodListener
{
  /**
   * Called once for each call of the Rd methods listed above, made on one of the listener's
   * related Rich Sub Dialogs.
   */
  void rdMethodInvoked(RdMethodCallEvent rdEvent);
}
