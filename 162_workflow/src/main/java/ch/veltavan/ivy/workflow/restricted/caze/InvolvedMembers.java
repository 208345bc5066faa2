/*
 * Groups of users and security members involved with a case: workers, creators, current, original
 * and expiry responsibles, and members.
 */
package ch.veltavan.ivy.workflow.restricted.caze;

import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;

import java.util.Set;

public interface InvolvedMembers
{
  Set<IUser> workers();

  Set<IUser> creators();

  Set<ISecurityMember> responsibles();

  Set<ISecurityMember> originalResponsibles();

  Set<ISecurityMember> expiryResponsibles();

  Set<ISecurityMember> members();
}
