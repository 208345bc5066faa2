/*
 * A cluster request with no fields of its own; all its behaviour is inherited.
 */
package ch.veltavan.ivy.cluster.internal.message.whoareyou;

import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;

public final class WhoAreYouMessage extends ClusterChannelRequestMessage
{

}
