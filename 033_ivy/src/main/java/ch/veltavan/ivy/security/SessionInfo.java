package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

/**
 * Read-only: only getters, with no way to change the session through this view.
 */
@PublicAPI
public interface SessionInfo
{

  /**
   * @return the session user in the current session
   */
  @PublicAPI
  String getSessionUserName();

  /**
   * Returns the hostname of the machine where
   * this session was created.
   *
   * @return the servername of this ivy-engine
   */
  @PublicAPI
  String getClusterNode();
  
  /**
   * Returns 'true' if this session is a "system"-session
   * @return 'true' if this session is a "system"-session
   */
  @PublicAPI
  boolean isSystemSession();

  /**
   * Checks whether this session has no current session user or session user candidate.
   */
  @PublicAPI
  boolean isSessionUserUnknown();
}
