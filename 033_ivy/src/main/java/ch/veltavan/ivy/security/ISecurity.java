package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.member.IMemberRepository;
import ch.veltavan.ivy.security.role.IRoleRepository;
import ch.veltavan.ivy.security.session.ISessionRepository;
import ch.veltavan.ivy.security.user.IUserRepository;

/**
 * The security subsystem in the engine.
 */
@PublicAPI
public interface ISecurity
{

 /**
   * Operations on Roles (like finding roles)
   */
  @PublicAPI
  IRoleRepository roles();

  /**
   * Gives access to the used User database through the {@link IUserRepository}.<br>
   * @return informs about the functionally of this user database
   */
  @PublicAPI
  IUserRepository users();

  /**
   * Operations on Members (like finding members)
   */
  @PublicAPI
  IMemberRepository members();

  /**
   * A database of all currently existing sessions.
   */
  @PublicAPI
  ISessionRepository sessions();

  /**
   * @return the security context bound to the current thread
   */
  @PublicAPI
  static ISecurity current()
  {
    // The thread-bound ISecurityContext is itself an ISecurity. Callers who need context-specific
    // operations can use ISecurityContext.current() directly.
    return ISecurityContext.current();
  }
}
