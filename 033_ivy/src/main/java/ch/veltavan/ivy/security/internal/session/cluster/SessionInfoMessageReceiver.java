/*
 * Answers a SessionInfosClusterMessage on a receiving node. It gathers the local sessions for the
 * named security context and returns them in a SessionInfosClusterResponse.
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
  public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
  {
    // The cast assumes only session info messages reach this receiver, so any other message type
    // throws ClassCastException.
    var msg = (SessionInfosClusterMessage) message;
    List<SessionInfo> sessions = new ClusterSessions(IClusterManager.instance()).local(msg.securityContextName());
    // local builds only SessionInfoImpl entries, so this downcast succeeds and the response holds
    // the serializable record type it needs.
    return new SessionInfosClusterResponse(sessions.stream().map(SessionInfoImpl.class::cast).toList());
  }

}
