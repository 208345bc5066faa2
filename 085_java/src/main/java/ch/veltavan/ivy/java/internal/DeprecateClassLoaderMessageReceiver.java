/*
 * Handles the cluster message sent when another node deprecated a class loader. It passes the
 * message's process model version id to the JavaConfigurationManager and returns that manager's
 * response.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.cluster.restricted.AbstractClusterChannelMessageReceiver;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;

import org.jgroups.Address;

/**
 * Receiver for {@link DeprecateClassLoaderMessage}
 */
class DeprecateClassLoaderMessageReceiver extends AbstractClusterChannelMessageReceiver
{
  private JavaConfigurationManager fJavaConfigurationManager;

  /**
   * Creates a new {@link DeprecateClassLoaderMessageReceiver}.
   * 
   * @param javaConfigurationManager instance of the {@link JavaConfigurationManager}
   */
  DeprecateClassLoaderMessageReceiver(JavaConfigurationManager javaConfigurationManager)
  {
    // The base receiver is built on the cluster manager reached through the manager's application
    // configuration manager.
    super(javaConfigurationManager.getApplicationConfigurationManager().getClusterManager());
    fJavaConfigurationManager = javaConfigurationManager;
  }
  
  @Override
  protected final ClusterChannelResponseMessage handleReceive(Address sender, ClusterChannelRequestMessage indicationMessage)
  {
    // The cast throws ClassCastException if any request other than a DeprecateClassLoaderMessage
    // reaches this receiver.
    return fJavaConfigurationManager.deprecateClassLoaderBecauseItWasDeprecatedOnOtherClusterNode(((DeprecateClassLoaderMessage)indicationMessage).getProcessModelVersionId());
  }
}
