/*
 * A serializable record of one session's user name and cluster node name, which lets it travel
 * inside cluster responses.
 */
package ch.veltavan.ivy.security.internal.session.cluster;

import ch.veltavan.ivy.security.SessionInfo;

import java.io.Serializable;
import java.util.Objects;

public record SessionInfoImpl(String userName, String clusterNode) implements Serializable, SessionInfo
{
  @Override
  public String getSessionUserName()
  {
    return userName;
  }

  @Override
  public String getClusterNode()
  {
    return clusterNode;
  }

  @Override
  public boolean isSystemSession()
  {
    // A session counts as the system session only when its user name is exactly "SYSTEM".
    return Objects.equals(userName, "SYSTEM");
  }

  @Override
  public boolean isSessionUserUnknown()
  {
    // A null, empty or whitespace-only name counts as an unknown session user.
    return userName == null || userName.isBlank();
  }
}
