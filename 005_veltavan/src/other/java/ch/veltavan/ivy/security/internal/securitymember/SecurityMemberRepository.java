/*
 * Stores security member records (id, name, member name, display name, security system id, enabled
 * flag and type) and resolves member ids to users or roles. start() must run before any other
 * call: it creates the member persistence service and the three child collections that every
 * lookup uses. stop() removes that service and nulls the fields, so later calls fail. Methods
 * without a transaction argument open one through securityMembers.tx() and delegate to overloads
 * that take one. The id prefix decides whether the user or the role table is searched, and a
 * member with no matching user or role can be reported as an unknown member built from its own
 * stored record.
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
@SuppressWarnings("restriction")
public class SecurityMemberRepository implements ISecurityMemberRepository {

  /**
   * These match the prefixes of SecurityMemberType, so every generated id starts with one of them,
   * and the lookups rely on USER_ID_PREFIX to choose the table.
   */
  public static final String ROLE_ID_PREFIX = "ROLE-";
  public static final String USER_ID_PREFIX = "USER-";
  /**
   * Created in start() for the member data class and removed again in stop(); it is null before
   * start and after stop.
   */
  private IClassPersistencyService<SecurityMemberData> persistencyService;
  private PersistentClientObjectChildren<SecurityMemberData, IInternalSecurityMember, SecurityMember> securityMembers;

  /**
   * Users and roles read through class persistency services fetched from the security manager, not
   * created here, so stop() only drops these references and does not remove those services.
   */
  private PersistentClientObjectChildren<UserData, IUser, User> users;
  private PersistentClientObjectChildren<RoleData, IRole, Role> roles;

  @Inject
  private ch.veltavan.ivy.security.internal.SecurityManager securityManager;

  /**
   * The id is generated from the type's prefix and returned; the insert belongs to the caller's
   * transaction and is committed or rolled back with it.
   */
  public String create(IPersistentTransaction tx, NewSecurityMember newSecurityMember) {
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

  /**
   * Example: prefix "ROLE-" plus an upper-cased random UUID of 36 characters gives a 41-character
   * id.
   */
  private static String generateGUID(String prefix) {
    return prefix + UUID.randomUUID().toString().toUpperCase();
  }
  
  @Override
  public ISecurityMember findById(String securityMemberId) {
    // A null or blank id returns null without opening a transaction.
    if (StringUtils.isBlank(securityMemberId)) {
      return null;
    }
    // Returns the concrete user or role rather than the member record, so a member without a
    // matching user or role yields null.
    return securityMembers.tx().executeAndGet(tx -> findUserOrRoleById(tx, securityMemberId));
  }
  
  @Override
  public Optional<IInternalSecurityMember> findInternalById(String securityMemberId) {
    if (StringUtils.isBlank(securityMemberId)) {
      return Optional.empty();
    }
    // Unlike findById, this reads the member record itself whatever its prefix and wraps a missing
    // one in an empty Optional.
    return securityMembers.tx().executeAndGet(t -> Optional.ofNullable(securityMembers.find(t).byId(securityMemberId)));
  }

  @Override
  public BooleanExpression createFilter(IUserToken userToken, SecurityMemberFilterOptions options) {
    // The cast requires tokens that extend AbstractUserToken; any other IUserToken implementation
    // throws ClassCastException.
    API.checkParameterNotNull(userToken, "userToken");
    return ((AbstractUserToken) userToken).createSecurityMemberFilter(options);
  }

  @Override
  public String create(long securitySystemId, String memberName) {
    return securityMembers.tx().executeAndGet(tx -> create(tx, securitySystemId, memberName));
  }

  public String create(IPersistentTransaction tx, long securitySystemId, String memberName) {
    // A member name accepted by SecurityMember.isUserMemberName creates a user named by toName;
    // any other name creates a role whose name is the member name unchanged.
    SecurityMemberType type = SecurityMemberType.ROLE;
    String name = memberName;
    if (SecurityMember.isUserMemberName(memberName)) {
      type = SecurityMemberType.USER;
      name = SecurityMember.toName(memberName);
    }

    // New members are always created disabled, with the display name equal to the name.
    var newSecurityMember = NewSecurityMember.create(type)
        .securitySystemId(securitySystemId)
        .name(name)
        .displayName(name)
        .disabled()
        .toNewSecurityMember();
    return create(tx, newSecurityMember);
  }

  @SuppressWarnings("unchecked")
  public void start() {
    // The service must exist before securityMembers is built on it in the next step.
    persistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        securityManager.getPersistencyService(), DbSecurityMemberData.class);
    securityMembers = new PersistentClientObjectChildren<>(SecurityMember.factory(securityManager), persistencyService, null);
    users = new PersistentClientObjectChildren<>(User.factory(securityManager), securityManager.getPersistencyService().getClassPersistencyService(UserData.class), null);
    roles = new PersistentClientObjectChildren<>(Role.factory(securityManager), securityManager.getPersistencyService().getClassPersistencyService(RoleData.class), null);
  }

  public void stop() {
    ClassPersistencyServiceImplementationFactory.stopAndRemove(securityManager.getPersistencyService(), SecurityMemberData.class);
    securityMembers = null;
    persistencyService = null;
    users = null;
    roles = null;
  }

  @SuppressWarnings("restriction")
  private ISecurityMember findUserOrRoleById(IPersistentTransaction tx, String securityMemberId) {
    // Any id not starting with the user prefix goes to the role table, including ids with neither
    // prefix.
    if (securityMemberId.startsWith(USER_ID_PREFIX)) {
      return users.find(tx).withFilter(DbUserData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
    }
    return roles.find(tx).withFilter(DbRoleData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
  }

  public ISecurityMember findUserOrRoleOrUnkownById(String securityMemberId) {
    return securityMembers.tx().executeAndGet(tx -> findUserOrRoleOrUnkownById(tx, securityMemberId));
  }
  
  /**
   * There is no blank check here, so a null id throws NullPointerException at startsWith.
   */
  public ISecurityMember findUserOrRoleOrUnkownById(IPersistentTransaction tx, String securityMemberId) {
    if (securityMemberId.startsWith(USER_ID_PREFIX)) {
      var user = users.find(tx).withFilter(DbUserData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
      // With no user found, the member record is used instead; null is returned only when that
      // record is missing as well.
      if (user == null) {
        return findUnknownSecurityMember(tx, securityMemberId);
      }
      return user;
    }
    var role = roles.find(tx).withFilter(DbRoleData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).any();
    if (role == null) {
      return findUnknownSecurityMember(tx, securityMemberId);
    }
    return role;
  }

  private UnknownSecurityMember findUnknownSecurityMember(IPersistentTransaction tx, String securityMemberId) {
    var unknown = findBySecurityMemberId(tx, securityMemberId);
    if (unknown == null) {
      return null;
    }
    // The context stays null when no security context has the stored system id.
    ISecurityContext context = ISecurityContextRepository.instance().getById(unknown.getSecuritySystemId()).orElse(null);
    // isUser is taken from the id prefix, not from the stored member type.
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
  public IInternalSecurityMember findByMemberName(long securitySystemId, String memberName) {
    return securityMembers.tx().executeAndGet(tx -> findByMemberName(tx, securitySystemId, memberName));
  }

  private IInternalSecurityMember findByMemberName(IPersistentTransaction tx, long securitySystemId, String memberName) {
    // Both filters must match, so the same member name in another security system is not found.
    return securityMembers.find(tx)
        .withFilter(DbSecurityMemberData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId)
        .withFilter(DbSecurityMemberData.COLUMN_MEMBER_NAME, memberName)
        .any();
  }

  private IInternalSecurityMember findBySecurityMemberId(IPersistentTransaction tx, String securityMemberId) {
    return securityMembers.find(tx)
        .withFilter(DbSecurityMemberData.COLUMN_SECURITY_MEMBER_ID, securityMemberId)
        .any();
  }

  @Override
  public List<IInternalSecurityMember> allOfSecuritySystem(long securitySystemId) {
    return securityMembers.tx().executeAndGet(tx -> allOfSecuritySystem(tx, securitySystemId));
  }
  
  public List<IInternalSecurityMember> allOfSecuritySystem(IPersistentTransaction tx, long securitySystemId) {
    return securityMembers.find(tx).withFilter(DbSecurityMemberData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId).all();
  }

  /**
   * Runs without a caller transaction, so each deletion stands alone.
   */
  public void delete(String id) {
    securityMembers.deleteChild(id);
  }

  public void deleteAllOf(SecurityContext context) {
    // All members are read in one transaction first, then deleted one by one; a failure part way
    // leaves the earlier deletions in place.
    for (var member : allOfSecuritySystem(context.getId())) {
      delete(member.getId());
    }
  }

  @Override
  public List<ISecurityMember> allRelatedTo(Association association, Object relatedId) {
    // Each related key is cast to String and resolved to a user or role; keys with no matching
    // user or role are dropped by the nonNull filter.
    return securityMembers.tx().executeAndGet(tx -> securityMembers.cps()
        .readRelatedKeys(tx, association, relatedId).stream()
        .map(id -> findUserOrRoleById(tx, (String) id))
        .filter(Objects::nonNull)
        .toList());
  }

  @Override
  public List<ISecurityMember> allRelatedToWithUnknown(Association association, Object relatedId) {
    // Keeps members without a user or role as unknown members; only keys with no member record at
    // all are dropped.
    return securityMembers.tx().executeAndGet(tx -> securityMembers.cps()
            .readRelatedKeys(tx, association, relatedId).stream()
            .map(id -> findUserOrRoleOrUnkownById(tx, (String) id))
            .filter(Objects::nonNull)
            .toList());
  }
  
}
