package ch.veltavan.ivy.workflow.caze.owner;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.ISecurityMember;

/**
 * This is one owner of a case.
 * @see CaseOwners
 */
@PublicAPI
public interface CaseOwner 
{
  /**
   * The member name of the case owner
   */
  @PublicAPI
  String memberName();

  /**
   * The security member of the case owner or <code>null</code> if the case owner is no longer a known member
   */
  @PublicAPI
  ISecurityMember member();
  
}
