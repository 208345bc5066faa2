package ch.veltavan.ivy.security.member;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.ISecurityMember;

/**
 * Generic Repository to find {@link ISecurityMember}s.
 */
@PublicAPI
public interface IMemberRepository
{
  /**
   * Finds a Security Member by its name.
   * @param name
   * @return {@link ISecurityMember} or {@code null} if no
   * security member with this exact name exists
   */
  @PublicAPI
  ISecurityMember find(String name);

  /**
   * Finds a Security Member by its Security Member ID.
   * @param securityMemberId
   * @return {@link ISecurityMember} or {@code null} if no
   * security member with this id exists
   */
  @PublicAPI
  ISecurityMember findById(String securityMemberId);
}
