/*
 * Collects session information for a named security context across the cluster. snapshot sends a
 * SessionInfosClusterMessage through the cluster channel and waits for the responses. It then
 * appends this node's own entries and wraps the combined list in a ClusterSessionsSnapshotImpl.
 * local builds each node's entries by pairing every session's user name with the local node name.
 * SessionInfoMessageReceiver calls local on a receiving node to answer the message.
 */
package ch.veltavan.ivy.security.internal.session.cluster;

import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.security.ClusterSessionsSnapshot;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.SessionInfo;
import ch.veltavan.ivy.security.internal.context.SecurityContext;

import java.util.ArrayList;
import java.util.List;

/// 
/// Gathers the {@link SessionInfo}s of a cluster
/// 
public class ClusterSessions
{
  private final IClusterManager clusterManager;

  public ClusterSessions(IClusterManager clusterManager)
  {
    this.clusterManager = clusterManager;
  }

  public ClusterSessionsSnapshot snapshot(SecurityContext securityContext)
  {
    var name = securityContext.getName();
    // Remote entries come first and local ones after. The list is a new ArrayList, so the local
    // entries can be appended to it.
    var sessions = new ArrayList<SessionInfo>(remote(name));
    sessions.addAll(local(name));
    return new ClusterSessionsSnapshotImpl(sessions);
  }

  private List<SessionInfo> remote(String securityContextName)
  {
    var message = new SessionInfosClusterMessage(securityContextName);
    // Each response carries a list of SessionInfoImpl records. The stream flattens them into one
    // list and widens each record to SessionInfo.
    List<SessionInfosClusterResponse> responses = clusterManager.getClusterChannel().sendMessageAndWaitForResponses(message);
    return responses.stream()
        .flatMap(r -> r.sessions().stream())
        .map(SessionInfo.class::cast)
        .toList();
  }

  /// Returns the local sessions of the cluster node
  /// 
  /// @param securityContextName the context to take sessions from
  /// @return the node local sessions; empty if there is no context with this name
  public List<SessionInfo> local(String securityContextName)
  {
    ISecurityContext securityContext = ISecurityContextRepository.instance().get(securityContextName);
    if (securityContext == null)
    {
      return List.of();
    }
    List<ISession> sessions = securityContext.sessions().all();

    ArrayList<SessionInfo> result = new ArrayList<SessionInfo>(sessions.size());
    for (ISession session : sessions)
    {
      IUser sessionUser = session.getSessionUser();
      // A session without a user gets a null name, which SessionInfoImpl later reports as an
      // unknown session user.
      String sessionUserName = (sessionUser == null) ? null : sessionUser.getName();
      // The local node name is looked up once per session, but it is the same for every entry in
      // the result.
      String clusterNode = this.clusterManager.getLocalClusterNode().getName();
      var clusterSessionInfo = new SessionInfoImpl(sessionUserName, clusterNode);
      result.add(clusterSessionInfo);
    }
    return result;
  }

}
