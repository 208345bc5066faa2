/*
 * Holds the combined session entries of a cluster and lets callers read all of them or only one
 * user's entries.
 */
package ch.veltavan.ivy.security.internal.session.cluster;

import ch.veltavan.ivy.security.ClusterSessionsSnapshot;
import ch.veltavan.ivy.security.SessionInfo;

import java.util.List;
import java.util.Objects;

public record ClusterSessionsSnapshotImpl(List<SessionInfo> sessions) implements ClusterSessionsSnapshot
{

  @Override
  public List<SessionInfo> getSessionInfos()
  {
    return sessions;
  }

  @Override
  public List<SessionInfo> getSessionInfos(String username)
  {
    // Objects.equals lets a null username match the entries that have no user name. For example,
    // filtering with "bob" keeps only entries whose name is exactly "bob".
    return sessions.stream().filter(s -> Objects.equals(s.getSessionUserName(), username)).toList();
  }

}
