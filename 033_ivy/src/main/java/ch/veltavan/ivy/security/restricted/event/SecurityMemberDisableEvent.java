package ch.veltavan.ivy.security.restricted.event;

import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;

/**
 * Published on the event bus when a security member (user or role) is disabled.
 */
public class SecurityMemberDisableEvent
{
  private final IInternalSecurityMember securityMember;

  public SecurityMemberDisableEvent(IInternalSecurityMember securityMember)
  {
    this.securityMember = securityMember;
  }

  /**
   * @return the security member that is disabled
   */
  public IInternalSecurityMember getSecurityMember()
  {
    return securityMember;
  }
}
