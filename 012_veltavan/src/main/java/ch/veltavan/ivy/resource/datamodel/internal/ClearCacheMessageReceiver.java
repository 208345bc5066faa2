/*
 * Handles cluster requests that ask a node to clear the cached resource data model of one project,
 * passing the provider name and process model version id from the message to the provider manager.
 * The response the manager builds is returned to the cluster channel.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.cluster.restricted.AbstractClusterChannelMessageReceiver;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;

import org.jgroups.Address;

public class ClearCacheMessageReceiver extends AbstractClusterChannelMessageReceiver
{
	public ClearCacheMessageReceiver(ResourceDataModelProviderManager resourceDataModelProviderManager)
	{
		// Takes the cluster manager from the provider manager's application configuration, so that
		// chain must already be set up when this receiver is built.
		super(resourceDataModelProviderManager.getApplicationConfigurationManager().getClusterManager());
		fManager = resourceDataModelProviderManager;
	}

	@Override
	protected final ClusterChannelResponseMessage handleReceive(Address sender, ClusterChannelRequestMessage indicationMessage)
	{
		// The cast throws ClassCastException if any other request type reaches this receiver.
		ClearCacheOfProjectResourceDataModelMessage message = (ClearCacheOfProjectResourceDataModelMessage) indicationMessage;
		return fManager.clearCacheOfProjectResourceDataModel(message.getProviderName(),
				message.getProcessModelVersionId());
	}

	// private fields
	private ResourceDataModelProviderManager fManager;
}
