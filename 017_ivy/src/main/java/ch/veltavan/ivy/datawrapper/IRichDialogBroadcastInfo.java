package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;

import java.util.Set;

public interface IRichDialogBroadcastInfo extends IProcessStartInfo
{
  /**
   * Mapped broadcast is not part of the persistent object state, thus we only
   * set it, no get/set pair
   * 
   * @param broadcast
   */
  public void mapBroadcast(IRdAcceptedBroadcastEventDesc broadcast);

  /**
   * Returns what was last passed to mapBroadcast. Like the mapping itself, it is not part of the
   * persistent state.
   */
  public IRdAcceptedBroadcastEventDesc getMappedBroadcast();
  
  public Set<IRdAcceptedBroadcastEventDesc> getMappedBroadcasts();
  
  /**
   * All broadcasts the dialog accepts, as opposed to the mapped set above.
   */
  public Set<IRdAcceptedBroadcastEventDesc> getAcceptedBroadcasts();
  
  public void validate(IvyValidationEvent e, IvyValidationResult res);
}
