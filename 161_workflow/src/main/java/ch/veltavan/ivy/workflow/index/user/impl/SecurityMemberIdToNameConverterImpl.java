/*
 * Resolves security member ids through the injected repository, returning either the name of a
 * user or the member name of any kind of member. Both public lookups return null for a null id and
 * throw IllegalArgumentException when nothing matches.
 */
package ch.veltavan.ivy.workflow.index.user.impl;

import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Optional;

@Singleton
public class SecurityMemberIdToNameConverterImpl implements SecurityMemberIdToNameConverter {
  
  @Inject
  private ISecurityMemberRepository securityMemberRepo;

  @Override
  public String convertIdToUserName(String userId) {
    if(userId == null) {
      return null;
    }
    String userName = convertIdToUserNameOrNull(userId);
    // Reached both when no member has this id and when the member found is not a user.
    if (userName == null) {
      throw new IllegalArgumentException("Cannot find user with id '" + userId + "'");
    }
    return userName;
  }

  private String convertIdToUserNameOrNull(String userId) {
    if(userId == null) {
      return null;
    }
    return findSecurityMember(userId)
      .filter(IInternalSecurityMember::isUser)
      .map(IInternalSecurityMember::getName)
      .orElse(null);
  }

  @Override
  public String convertIdToSecurityMemberName(String securityMemberId) {
    if(securityMemberId == null) {
      return null;
    }
    // Unlike the user lookup, any kind of member qualifies here, and getMemberName is read instead
    // of getName.
    return findSecurityMember(securityMemberId)
      .map(IInternalSecurityMember::getMemberName)
      .orElseThrow(() -> {
        return new IllegalArgumentException("Cannot find security member with id '" + securityMemberId + "'");
      });
  }

  private Optional<IInternalSecurityMember> findSecurityMember(String securityMemberId) {
    return securityMemberRepo.findInternalById(securityMemberId);
  }

}
