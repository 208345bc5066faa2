/*
 * Resolves security members within one security context by handing each lookup to that context's
 * user or role lookup. Names starting with the user prefix go to users with the prefix removed,
 * and all other names go to roles. Ids are routed by their ROLE- or USER- prefix.
 */
package ch.veltavan.ivy.security.internal.securitymember;

import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.member.IMemberRepository;

import org.apache.commons.lang3.Strings;

public class MemberRepository implements IMemberRepository
{
  private final SecurityContext securityContext;

  public MemberRepository(SecurityContext securityContext)
  {
    this.securityContext = securityContext;
  }

  @Override
  public ISecurityMember find(String securityMemberName)
  {
    if (SecurityMember.isUserMemberName(securityMemberName))
    {
      // substring(1) drops the one-character user prefix, so "#jane" is looked up as user "jane".
      return securityContext.users().find(securityMemberName.substring(1));
    }
    else
    {
      return securityContext.roles().find(securityMemberName);
    }
  }

  @Override
  public ISecurityMember findById(String securityMemberId)
  {
    if (Strings.CS.startsWith(securityMemberId, SecurityMemberRepository.ROLE_ID_PREFIX))
    {
      return securityContext.roles().findById(securityMemberId);
    }
    else if (Strings.CS.startsWith(securityMemberId, SecurityMemberRepository.USER_ID_PREFIX))
    {
      return securityContext.users().findById(securityMemberId);
    }
    // An id with neither prefix, including null, gives null.
    return null;
  }

}
