package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cluster.restricted.AbstractClusterChannelMessageReceiver;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;

import org.jgroups.Address;

/**
 * {@link ClearCacheOfCmsMessage} receiver, which receives an indication message to clear the cache on the local cluster
 * node and returns the response of this operation.
 */
class ClearCacheOfCmsMessageReceiver extends AbstractClusterChannelMessageReceiver
{

  private ContentManagement fContentManagement;

  public ClearCacheOfCmsMessageReceiver(ContentManagement contentManagement)
  {
    // Registers with the cluster manager of the given content management, so the argument must not
    // be null.
    super(contentManagement.getApplicationConfigurationManager().getClusterManager());
    fContentManagement = contentManagement;
  }

  protected final ClusterChannelResponseMessage handleReceive(Address sender,
          ClusterChannelRequestMessage indicationMessage)
  {
    // The cast assumes only ClearCacheOfCmsMessage requests reach this receiver. Any other request
    // type throws ClassCastException.
    ClearCacheOfCmsMessage message = (ClearCacheOfCmsMessage) indicationMessage;
    // The response returned to the sender is whatever the local content management reports for
    // this clear.
    return fContentManagement.clearCacheBecauseItWasClearedOnAnOtherClusterNode(
            message.getProcessModelVersionId(), message.getCmsName());
  }
}
