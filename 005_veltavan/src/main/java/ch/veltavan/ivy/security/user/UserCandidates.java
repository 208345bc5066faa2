/*
 * Turns a security member into the stream of users who can act for it. A user yields itself when
 * enabled, plus its active personal-only substitutes when it is absent or when permanent
 * substitutes are included. A role yields each enabled member of the chosen page of its users,
 * plus, for absent members, their substitutes bound to that role. Substitutes are kept only if
 * isAvailable, meaning present and enabled.
 */
package ch.veltavan.ivy.security.user;

import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class UserCandidates {

  private final ISecurityMember member;
  private final boolean includePermanentSubstitutes;

  /**
   * Defaults to including personal substitutes even while the user is present.
   */
  public UserCandidates(ISecurityMember member) {
    this(member, true);
  }
  
  public UserCandidates(ISecurityMember member, boolean includePermanentSubstitutes) {
    this.member = member;
    this.includePermanentSubstitutes = includePermanentSubstitutes;
  }

  public Stream<IUser> stream() {
    return stream(IRoleUsers::allPaged);
  }

  /**
   * The function picks which page of role members is read; the no-argument overload reads all of
   * them. A null member, or any type other than IUser or IRole, ends in IllegalStateException.
   */
  public Stream<IUser> stream(Function<IRoleUsers, IPagedResult<IUser>> usersOfRolePaged) {
    if (member instanceof IUser user) {
      return getPersonalActiveSubstitutes(user, includePermanentSubstitutes);
    }
    // distinct is needed because two absent members of the role may share the same substitute.
    if (member instanceof IRole role) {
      return usersOfRolePaged.apply(role.users()).stream()
              .flatMap(user -> getUserAndRoleSubstitutes(user, role))
              .distinct();
    }
    throw new IllegalStateException("Member is whether a role nor a user");
  }

  private static Stream<IUser> getPersonalActiveSubstitutes(IUser user, boolean includePermanentSubstitutes) {
    var enabledUser = Stream.of(user)
            .filter(IUser::isEnabled);
    // With permanent substitutes excluded, a present user gets no substitutes at all; an absent
    // user still does.
    if (!includePermanentSubstitutes && !user.isAbsent()) {
      return enabledUser;
    }
    var substitutes = user.getSubstitutes().stream()
            .filter(sub -> sub.isPersonallyOnly())
            .filter(sub -> sub.isActive())
            .map(IUserSubstitute::getSubstituteUser)
            .filter(UserCandidates::isAvailable);
    // distinct drops a substitute that equals the user itself.
    return Stream.concat(enabledUser, substitutes)
            .distinct();
  }

  private static Stream<IUser> getUserAndRoleSubstitutes(IUser user, IRole role) {
    if (!user.isEnabled()) {
      return Stream.empty();
    }
    // A present user stands alone; an absent but enabled user is still returned, followed by its
    // substitutes for this role.
    if (!user.isAbsent()) {
      return Stream.of(user);
    }
    var nonAbsentSubstitutesForRole = user.getSubstitutes().stream()
            .filter(Predicate.not(IUserSubstitute::isPersonallyOnly))
            .filter(sub -> sub.getSubstitutionRole().isRole(role))
            .map(IUserSubstitute::getSubstituteUser)
            .filter(UserCandidates::isAvailable);
    return Stream.concat(Stream.of(user), nonAbsentSubstitutesForRole);
  }

  private static boolean isAvailable(IUser user) {
    if (user.isAbsent() || !user.isEnabled()) {
      return false;
    }
    return true;
  }
}
