/*
 * Stores security member records and resolves their ids to users or roles, with each lookup
 * running in a transaction opened on the member collection. start must run before any other call
 * because it builds the persistency service and the three collections, and stop discards them
 * again. New ids get a ROLE- or USER- prefix, and lookups use that prefix to choose between the
 * user and role tables. Some lookups fall back to an UnknownSecurityMember built from the plain
 * member record when neither table matches.
 */
package ch.veltavan.ivy.security.internal.securitymember;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.data.RoleData;
import ch.veltavan.ivy.security.internal.data.SecurityMemberData;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.db.DbRoleData;
import ch.veltavan.ivy.security.internal.db.DbSecurityMemberData;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.internal.role.Role;
import ch.veltavan.ivy.security.internal.session.AbstractUserToken;
import ch.veltavan.ivy.security.internal.user.User;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;
import ch.veltavan.ivy.security.restricted.UnknownSecurityMember;
import ch.veltavan.logicalexpression.BooleanExpression;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class SecurityMemberRepository implements ISecurityMemberRepository
{
  /**
   * These strings equal the uuidPrefix values of SecurityMemberType, so ids made by create can be
   * routed by these prefixes.
   */
  public static final String ROLE_ID_PREFIX = "ROLE-";
  public static final String USER_ID_PREFIX = "USER-";

  private IClassPersistencyService<SecurityMemberData> persistencyService;
  private PersistentClientObjectChildren<SecurityMemberData, IInternalSecurityMember, SecurityMember> securityMembers;
  private PersistentClientObjectChildren<UserData, IUser, User> users;
  private PersistentClientObjectChildren<RoleData, IRole, Role> roles;
  /**
   * Supplies the persistency service used in start and stop.
   */
  @Inject
  private ch.veltavan.ivy.security.internal.SecurityManager securityManager;

  /**
   * Writes one new record in the caller's transaction and returns its generated id;
   * NewSecurityMember.memberName derives the stored member name from type and name.
   */
  public String create(IPersistentTransaction tx, NewSecurityMember newSecurityMember)
  {
    var data = new SecurityMemberData(
            generateGUID(newSecurityMember.type().uuidPrefix()),
            newSecurityMember.name(),
            newSecurityMember.memberName(),
            newSecurityMember.displayName(),
            newSecurityMember.securitySystemId(),
            newSecurityMember.enabled(),
            newSecurityMember.type());
    persistencyService.create(tx, data);
    return data.getSecurityMemberId();
  }

  private static String generateGUID(String prefix)
  {
    // Example: prefix "ROLE-" gives "ROLE-" followed by a 36-character upper-case UUID.
    return prefix + UUID.randomUUID().toString().toUpperCase();
  }

  @Override
  public ISecurityMember findById(String securityMemberId)
  {
    // A blank or null id returns null without opening a transaction.
    if (StringUtils.isBlank(securityMemberId))
    {
      return null;
    }
    return securityMembers.tx().executeAndGet(tx -> {
      return findUserOrRoleById(tx, securityMemberId);
    });
  }

  @Override
  public Optional<IInternalSecurityMember> findInternalById(String securityMemberId)
  {
    if (StringUtils.isBlank(securityMemberId))
    {
      return Optional.empty();
    }
    // Unlike findById, this returns the generic member record rather than the user or role object.
    return securityMembers.tx().executeAndGet(t -> {
      return Optional.ofNullable(securityMembers.find(t).byId(securityMemberId));
    });
  }

  @Override
  public BooleanExpression createFilter(IUserToken userToken, SecurityMemberFilterOptions options)
  {
    API.checkParameterNotNull(userToken, "userToken");
    // The cast requires the token to be an AbstractUserToken; any other implementation causes a
    // ClassCastException.
    var userTokenImpl = (AbstractUserToken)userToken;
    return userTokenImpl.createSecurityMemberFilter(options);
  }

  @Override
  public String create(long securitySystemId, String memberName)
  {
    return securityMembers.tx().executeAndGet(tx -> {
      return create(tx, securitySystemId, memberName);
    });
  }

  /**
   * A member name with the user prefix gives a user, and any other name gives a role. For example,
   * "#jane" gives type USER, name and display name "jane", and a stored member name of "#jane"
   * again, while "admins" gives a role named "admins". Members created here are always disabled.
   */
  public String create(IPersistentTransaction tx, long securitySystemId, String memberName)
  {
    var type = SecurityMemberType.ROLE;
    var name = memberName;
    if (SecurityMember.isUserMemberName(memberName))
    {
      type = SecurityMemberType.USER;
      name = SecurityMember.toName(memberName);
    }
    var newSecurityMember =
        NewSecurityMember.create(type)
        .securitySystemId(securitySystemId)
        .name(name)
        .displayName(name)
        .disabled()
        .toNewSecurityMember();
    return create(tx, newSecurityMember);
  }

  /**
   * Members use a dedicated service created from the data class, while users and roles reuse the
   * services already registered with the security manager.
   */
  public void start()
  {
    persistencyService = ClassPersistencyServiceImplementationFactory.create(
                            securityManager.getPersistencyService(), DbSecurityMemberData.class
                            );
    securityMembers = new PersistentClientObjectChildren<>(SecurityMember.factory(securityManager), persistencyService, null);
    users = new PersistentClientObjectChildren<>(User.factory(securityManager), securityManager.getPersistencyService().getClassPersistencyService(UserData.class), null);
    roles = new PersistentClientObjectChildren<>(Role.factory(securityManager), securityManager.getPersistencyService().getClassPersistencyService(RoleData.class), null);
  }

  public void stop()
  {
    // Only the member service created in start is stopped and removed; the user and role
    // collections are just dropped.
    ClassPersistencyServiceImplementationFactory.stopAndRemove(securityManager.getPersistencyService(), SecurityMemberData.class);
    securityMembers = null;
    persistencyService = null;
    users = null;
    roles = null;
  }

  private ISecurityMember findUserOrRoleById(IPersistentTransaction tx, String securityMemberId)
  {
    // Any id without the user prefix, not only ROLE- ids, is searched among roles;
    // securityMemberId must not be null here.
    if (securityMemberId.startsWith(USER_ID_PREFIX))
    {
      return users.find(tx).withFilter(DbUserData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
    }
    return roles.find(tx).withFilter(DbRoleData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
  }

  public ISecurityMember findUserOrRoleOrUnkownById(String securityMemberId)
  {
    return securityMembers.tx().executeAndGet(tx -> findUserOrRoleOrUnkownById(tx, securityMemberId));
  }

  /**
   * Routes ids like findUserOrRoleById, but when the user or role table has no match it tries the
   * plain member record, so only ids unknown to both give null.
   */
  public ISecurityMember findUserOrRoleOrUnkownById(IPersistentTransaction tx, String securityMemberId)
  {
    if (securityMemberId.startsWith(USER_ID_PREFIX))
    {
      var user = users.find(tx).withFilter(DbUserData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
      if (user == null)
      {
        return findUnknownSecurityMember(tx, securityMemberId);
      }
      return user;
    }
    var role = roles.find(tx).withFilter(DbRoleData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
    if (role == null)
    {
      return findUnknownSecurityMember(tx, securityMemberId);
    }
    return role;
  }

  private UnknownSecurityMember findUnknownSecurityMember(IPersistentTransaction tx, String securityMemberId)
  {
    var unknown = findBySecurityMemberId(tx, securityMemberId);
    if (unknown == null)
    {
      return null;
    }

    // The context is null when no security context has the record's security system id.
    ISecurityContext context = ISecurityContextRepository.instance().getById(unknown.getSecuritySystemId()).orElse(null);
    return UnknownSecurityMember.create()
             .context(context)
             .securityMemberId(unknown.getId())
             .name(unknown.getName())
             .memberName(unknown.getMemberName())
             .displayName(unknown.getDisplayName())
             .isUser(securityMemberId.startsWith(USER_ID_PREFIX))
             .toMember();
  }

  @Override
  public IInternalSecurityMember findByMemberName(long securitySystemId, String memberName)
  {
    return securityMembers.tx().executeAndGet(tx -> {
      return findByMemberName(tx, securitySystemId, memberName);
    });
  }

  private IInternalSecurityMember findByMemberName(IPersistentTransaction tx, long securitySystemId, String memberName)
  {
    // Both filters must match; any returns one matching member, or null when none matches.
    return securityMembers.find(tx)
    .withFilter(DbSecurityMemberData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId)
    .withFilter(DbSecurityMemberData.COLUMN_MEMBER_NAME, memberName)
    .any();
  }

  private IInternalSecurityMember findBySecurityMemberId(IPersistentTransaction tx, String securityMemberId)
  {
    return securityMembers.find(tx)
    .withFilter(DbSecurityMemberData.COLUMN_SECURITY_MEMBER_ID, securityMemberId)
    .any();
  }

  @Override
  public List<IInternalSecurityMember> allOfSecuritySystem(long securitySystemId)
  {
    return securityMembers.tx().executeAndGet(tx -> {
      return allOfSecuritySystem(tx, securitySystemId);
    });
  }

  /**
   * Runs in the caller's transaction.
   */
  public List<IInternalSecurityMember> allOfSecuritySystem(IPersistentTransaction tx, long securitySystemId)
  {
    return securityMembers.find(tx)
    .withFilter(DbSecurityMemberData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId)
    .all();
  }

  public void delete(String id)
  {
    securityMembers.deleteChild(id);
  }

  public void deleteAllOf(SecurityContext context)
  {
    // The list is read in its own transaction first, and then each member is deleted separately
    // through deleteChild.
    for (IInternalSecurityMember member : allOfSecuritySystem(context.getId()))
    {
      delete(member.getId());
    }
  }

  @Override
  public List<ISecurityMember> allRelatedTo(Association association, Object relatedId)
  {
    return securityMembers.tx().executeAndGet(tx -> {
      // Related keys are security member ids; ids that resolve to neither a user nor a role are
      // dropped from the result.
      return securityMembers.cps().readRelatedKeys(tx, association, relatedId).stream()
          .map(id -> findUserOrRoleById(tx, (String)id))
          .filter(Objects::nonNull)
          .toList();
    });
  }

  @Override
  public List<ISecurityMember> allRelatedToWithUnknown(Association association, Object relatedId)
  {
    return securityMembers.tx().executeAndGet(tx -> {
      // Keeps members that exist only as plain records, wrapped as UnknownSecurityMember, and
      // drops only ids found nowhere.
      return securityMembers.cps().readRelatedKeys(tx, association, relatedId).stream()
          .map(id -> findUserOrRoleOrUnkownById(tx, (String)id))
          .filter(Objects::nonNull)
          .toList();
    });
  }
}
