/*
 * Answers a cluster request for session data by collecting this node's sessions for the security
 * context named in the message and returning them, cast to SessionInfoImpl, in a
 * SessionInfosClusterResponse.
 */
package ch.veltavan.ivy.security.internal.session.cluster;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.security.SessionInfo;

import java.util.List;

public class SessionInfoMessageReceiver implements IClusterChannelMessageReceiver
{

  @Override
  public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
  {
    // The channel is expected to deliver only SessionInfosClusterMessage; any other type fails
    // with ClassCastException.
    var msg = (SessionInfosClusterMessage) message;
    List<SessionInfo> sessions = new ClusterSessions(IClusterManager.instance()).local(msg.securityContextName());
    return new SessionInfosClusterResponse(sessions.stream().map(SessionInfoImpl.class::cast).toList());
  }

}
