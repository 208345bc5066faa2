/*
 * Represents one persisted user record and the data hanging off it: roles, absences, substitutes,
 * free-form properties, e-mail settings, password and enabled state. The record is held as
 * UserData through PersistentClientObject, and every change goes through executeDataManipulator,
 * whose lambda returns the updated UserData built by chaining setters. Absences and substitutes
 * are child objects keyed by the user's security member id, and properties sit in a separate
 * persistency service under the same id. Most public methods run inside new Secure(this){}.exec
 * next to a PermissionCheck expression. Name, display name and enabled flag are mirrored onto the
 * matching security member whenever they change here.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.security.EMailNotificationKind;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IRoleMatcher;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserAbsence;
import ch.veltavan.ivy.security.IUserEMailNotificationSettings;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.SubstitutionType;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.data.UserAbsenceData;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.data.UserPropertyData;
import ch.veltavan.ivy.security.internal.data.UserSubstituteData;
import ch.veltavan.ivy.security.internal.db.DbUserPropertyData;
import ch.veltavan.ivy.security.internal.db.DbUserSubstituteData;
import ch.veltavan.ivy.security.internal.location.UserLocationService;
import ch.veltavan.ivy.security.internal.securitymember.SecurityMember;
import ch.veltavan.ivy.security.internal.system.SecuritySystem;
import ch.veltavan.ivy.security.restricted.EMailNotificationSettingsFactory;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.session.AuthenticationResult;
import ch.veltavan.security.Password;
import ch.veltavan.util.crypto.HashedPasswordVerifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Equality and hashing rest only on the security member id, so two User instances for the same
 * record compare equal.
 */
public class User extends PersistentClientObject<UserData> implements IUser, IAuthorisableWithAttribute {
  /**
   * Column used as the lookup key when getProperty, removeProperty and setProperty find a property
   * by its name under this user's security member id.
   */
  private static final String COLUMN_PROPERTY_NAME = DbUserPropertyData.COLUMN_PROPERTY_NAME.getName();

  private final SecurityManager securityManager;
  private final IClassPersistencyService<UserPropertyData> propertyPersistencyService;
  /**
   * Child collections scoped to this user: created, deleted and listed through the children
   * object, with securityMemberId as the parent key.
   */
  private final PersistentClientObjectChildren<UserAbsenceData, IUserAbsence, UserAbsence> userAbsences;
  private final PersistentClientObjectChildren<UserSubstituteData, IUserSubstitute, UserSubstitute> userSubstitutes;
  /**
   * Both ids are read once from the data at construction and never reassigned, so a stale UserData
   * cannot change identity, equals or hashCode later.
   */
  private final long userId;
  private final String securityMemberId;

  /**
   * Returns a provider that turns a persistence handle into a User bound to the given manager, for
   * use wherever persisted user rows become client objects.
   */
  public static IPersistentClientObjectProvider<UserData, User> factory(SecurityManager securityManager) {
    return h -> new User(securityManager, h);
  }

  private User(SecurityManager securityManager, IPersistentObjectHandle<UserData> dataHandle) {
    super(securityManager.getPersistencyService(), UserData.class, dataHandle);
    this.securityManager = securityManager;
    this.propertyPersistencyService = securityManager.getUserPropertyPersistencyService();
    // securityMemberId has to be set before the two children collections below, because both
    // constructors take it as their parent key.
    this.securityMemberId = getData().getSecurityMemberId();
    this.userAbsences = new PersistentClientObjectChildren<>(UserAbsence.factory(securityManager), securityManager.getUserAbsencePersistencyService(), securityMemberId);
    this.userSubstitutes = new PersistentClientObjectChildren<>(UserSubstitute.factory(securityManager), securityManager.getUserSubstitutePersistencyService(), securityMemberId);
    this.userId = getData().getUserId();
  }

  /**
   * Looks the member up on every call rather than caching it, and throws IllegalStateException if
   * no member with this id exists; the message calls getName, which is itself permission-checked.
   */
  IInternalSecurityMember getSecurityMember() {
    return securityManager.securityMembers().findInternalById(securityMemberId).orElseThrow(
            () -> new IllegalStateException("Could not find security member for user " + getName()));
  }

  @Override
  public String getSecurityMemberId() {
    return securityMemberId;
  }

  @Override
  @PermissionCheck("SESSION OWNS UserAddRole PERMISSION OR OWNS UserAddRole@SYSTEM PERMISSION")
  public void addRole(final IRole role) {
    new Secure(this) {}.exec(() -> {
      // Opens its own transaction and delegates to the package-level overload, which callers can
      // use to group the role link with other writes in one transaction.
      transaction().execute(t -> addRole(t, role));
    });
  }

  void addRole(IPersistentTransaction transaction, final IRole role) {
    // Stores a USERROLE relation from this user's security member id to the role's security member
    // id; removeRole deletes the same pair.
    getClassPersistencyService().addRelated(transaction, UserData.USERROLE, securityMemberId, role.getSecurityMemberId());
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnAbsence PERMISSION) OR OWNS UserCreateAbsence PERMISSION OR OWNS UserCreateAbsence@SYSTEM PERMISSION")
  public IUserAbsence createAbsence(final Date startDateInclusive, final Date stopDateInclusive, final String description) {
    return new Secure(this) {}.exec(() -> {
      // Only the start is required; a null stop means an open-ended absence, which isAbsent treats
      // as lasting forever.
      API.checkParameterNotNull(startDateInclusive, "startDateInclusive");
      if (stopDateInclusive != null) {
        // Start must be strictly before stop: a start and a stop at the same instant are rejected,
        // just like a stop that lies before the start.
        if (startDateInclusive.after(stopDateInclusive) || startDateInclusive.equals(stopDateInclusive)) {
          throw new IllegalArgumentException("Start date '"+startDateInclusive+"' must be before stop date '"+stopDateInclusive+"'");
        }
      }
      return transaction().executeAndGet(t -> {
        // The id is passed as null, and the new child is created through userAbsences so it is
        // attached to this user's security member id.
        UserAbsenceData data = new UserAbsenceData(null, securityMemberId, startDateInclusive,
                stopDateInclusive, description);
        return userAbsences.createChild(t, data);
      });
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnSubstitute PERMISSION) OR OWNS UserCreateSubstitute PERMISSION OR OWNS UserCreateSubstitute@SYSTEM PERMISSION")
  public IUserSubstitute createSubstitute(final IUser mySubstitute, final IRole forThisRole, final String description) {
    // The role-specific overload always stores SubstitutionType.ON_ABSENCE.
    return new Secure(this) {}.exec(
            () -> createSubstitute(mySubstitute, forThisRole, description, SubstitutionType.ON_ABSENCE));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnSubstitute PERMISSION) OR OWNS UserCreateSubstitute PERMISSION OR OWNS UserCreateSubstitute@SYSTEM PERMISSION")
  public IUserSubstitute createSubstitute(final IUser mySubstitute, final String description, final SubstitutionType type) {
    // The typed overload stores no role, so the substitute covers this user without restriction to
    // one role.
    return new Secure(this) {}.exec(() -> createSubstitute(mySubstitute, null, description, type));
  }

  /**
   * Carries no Secure wrapper or PermissionCheck of its own; the two secured overloads above
   * delegate here. mySubstitute must be non-null because its security member id is read, while a
   * null forThisRole stores a null role id.
   */
  public IUserSubstitute createSubstitute(final IUser mySubstitute, final IRole forThisRole, final String description, final SubstitutionType type) {
    return transaction().executeAndGet(t -> {
      UserSubstituteData data = new UserSubstituteData(null, securityMemberId, mySubstitute.getSecurityMemberId(),
              forThisRole==null?null:forThisRole.getSecurityMemberId(), description, type);
      return userSubstitutes.createChild(t, data);
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserDeleteOwnAbsence PERMISSION) OR OWNS UserDeleteAbsence PERMISSION OR OWNS UserDeleteAbsence@SYSTEM PERMISSION")
  public void deleteAbsence(final IUserAbsence absence) {
    new Secure(this) {}.exec(() -> {
      // Deletion goes by id through this user's absence children only.
      userAbsences.deleteChild(absence.getId());
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserDeleteOwnSubstitute PERMISSION) OR OWNS UserDeleteSubstitute PERMISSION OR OWNS UserDeleteSubstitute@SYSTEM PERMISSION")
  public void deleteSubstitute(final IUserSubstitute substitute) {
    new Secure(this) {}.exec(() -> {
      userSubstitutes.deleteChild(substitute.getId());
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnAbsences PERMISSION) OR OWNS UserReadAbsences PERMISSION OR OWNS UserReadAbsences@SYSTEM PERMISSION")
  public List<IUserAbsence> getAbsences() {
    // Returns every absence child of this user, past and future alike; isAbsent does the time
    // filtering.
    return new Secure(this) {}.exec(() -> userAbsences.find().all());
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnEMailAddress PERMISSION) OR OWNS UserReadEMailAddress PERMISSION OR OWNS UserReadEMailAddress@SYSTEM PERMISSION")
  public String getEMailAddress() {
    return new Secure(this) {}.exec(() -> getData().getEMailAddress());
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnEMailLanguage PERMISSION) OR OWNS UserReadEMailLanguage PERMISSION OR OWNS UserReadEMailLanguage@SYSTEM PERMISSION")
  public Locale getLanguage() {
    return new Secure(this) {}.exec(() -> {
      // The stored code is the Locale.toString form written by setLanguage (for example "de_CH")
      // and is parsed back here; a null code yields a null Locale.
      String code = getData().getLanguage();
      return toLocale(code);
    });
  }

  @Override
  public Locale getFormattingLanguage() {
    // Unlike getLanguage this reader has no Secure wrapper, so no permission is checked for it.
    String code = getData().getFormattingLanguage();
    return toLocale(code);
  }

  private static Locale toLocale(String code) {
    return LocaleUtils.toLocale(code);
  }

  @Override
  @SuppressWarnings("deprecation")
  @Deprecated
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnEMailNotification PERMISSION) OR OWNS UserReadEMailNotification PERMISSION OR OWNS UserReadEMailNotification@SYSTEM PERMISSION")
  public EnumSet<EMailNotificationKind> getEMailNotificationKind() {
    // Converts the stored notification settings into the older enum-set view.
    return new Secure(this) {}.exec(() -> EMailNotificationKind.toSet(getData().getEMailNotificationSettings()));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnEMailNotification PERMISSION) OR OWNS UserReadEMailNotification PERMISSION OR OWNS UserReadEMailNotification@SYSTEM PERMISSION")
  public IUserEMailNotificationSettings getEMailNotificationSettings() {
    return new Secure(this) {}.exec(
            () -> EMailNotificationSettingsFactory.createUserSettings(getData().getEMailNotificationSettings()));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnFullName PERMISSION) OR OWNS UserReadFullName PERMISSION OR OWNS UserReadFullName@SYSTEM PERMISSION")
  public String getFullName() {
    return new Secure(this) {}.exec(() -> getData().getFullName());
  }

  @Override
  public long getId() {
    return userId;
  }

  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public int getIdentifier() {
    // Narrows the long id to an int through the compatibility convertor.
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }

  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnName PERMISSION) OR OWNS UserReadName PERMISSION OR OWNS UserReadName@SYSTEM PERMISSION")
  @Override
  public String getName() {
    return new Secure(this) {}.exec(() -> getData().getName());
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public void setName(final String name) {
    new Secure(this) {}.exec(() -> {
      // The security member is fetched inside the manipulator so its name and display name change
      // together with the record.
      executeDataManipulator((trans,d) -> {
        UserData data = d;
        IInternalSecurityMember securityMember = getSecurityMember();
        // a full name that is empty or equal to the old name follows the renaming
        if (StringUtils.isBlank(data.getFullName()) || StringUtils.equals(data.getName(), data.getFullName())) {
          // Example: with name "jdoe" and full name "jdoe", renaming to "jsmith" also sets the
          // full name and display name to "jsmith"; a full name of "John Doe" is left alone.
          data = data.setFullName(name);
          securityMember.setDisplayName(name);
        }
        securityMember.setName(name);
        // The name is replaced last so that the condition above still compares the full name with
        // the old name.
        return data.setName(name);
      });
    });
  }

  @Override
  public String getExternalId() {
    // The external id is a separate field from the external security name that isExternal looks
    // at.
    return new Secure(this) {}.exec(() -> getData().getExternalId());
  }

  @Override
  public boolean isExternal() {
    // Whether a user is external depends only on a non-empty external security name; an external
    // id alone does not count.
    return StringUtils.isNotEmpty(getExternalName());
  }

  public void setExternalId(String externalSecurityId) {
    // Writes without a Secure wrapper, so no permission check applies to this setter.
    executeDataManipulator((trans,d) -> {
      UserData data = (UserData)d;
      return data.setExternalId(externalSecurityId);
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnRoles PERMISSION) OR OWNS UserReadRoles PERMISSION OR OWNS UserReadRoles@SYSTEM PERMISSION")
  public List<IRole> getRoles() {
    // Only the directly assigned roles, as the security manager reports them for this user.
    return new Secure(this) {}.exec(() -> securityManager.getRoles(User.this));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnRoles PERMISSION) OR OWNS UserReadRoles PERMISSION OR OWNS UserReadRoles@SYSTEM PERMISSION")
  public List<IRole> getAllRoles() {
    // Expands the direct roles through Role.getAllRoles inside one transaction and copies the
    // result into a new list.
    return new Secure(this) {}.exec(
            () -> transaction().executeAndGet(t -> new ArrayList<>(Role.getAllRoles(getRoles()))));
  }

  @Override
  public IRoleMatcher has() {
    // Role matching is delegated to a temporary token built for this user.
    return getUserToken().has();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnSubstitutes PERMISSION) OR OWNS UserReadSubstitutes PERMISSION OR OWNS UserReadSubstitutes@SYSTEM PERMISSION")
  public List<IUserSubstitute> getSubstitutes() {
    return new Secure(this) {}.exec(() -> userSubstitutes.find().all());
  }

  @Override
  public IUserToken getUserToken() {
    // Builds the token for this user and the current session inside Sudo.get, and a new token is
    // built on every call.
    return Sudo.get(() -> TemporaryUserToken.createFor(this, securityManager.getCurrentSession()));
  }

  @Override
  public boolean isAbsent() {
    // Runs inside Sudo.get, whereas getAbsences on its own carries a PermissionCheck.
    return Sudo.get(() -> {
      List<IUserAbsence> absences = getAbsences();
      Date currentTime = new Date();
      for (IUserAbsence absence : absences) {
        // Comparisons are strict: an absence from yesterday with no stop makes the user absent,
        // while one whose start lies in the future, or whose stop equals the current instant, does
        // not.
        if (absence.getStartTimestamp().before(currentTime) &&
            (absence.getStopTimestamp()==null || absence.getStopTimestamp().after(currentTime))) {
          return true;
        }
      }
      return false;
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS UserRemoveRole PERMISSION OR OWNS UserRemoveRole@SYSTEM PERMISSION")
  public void removeRole(final IRole role) {
    new Secure(this) {}.exec(() -> {
      transaction().execute(t -> {
        // A role without a parent counts as top level and is refused before any relation is
        // touched, so the transaction writes nothing.
        if (role.getParent() == null) {
          throw new IllegalArgumentException("Top level role must not be removed from a user");
        }
        getClassPersistencyService().removeRelated(t, UserData.USERROLE, securityMemberId, role.getSecurityMemberId());
      });
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnEMailAddress PERMISSION) OR OWNS UserSetEMailAddress PERMISSION OR OWNS UserSetEMailAddress@SYSTEM PERMISSION")
  public void setEMailAddress(final String eMailAddress) {
    new Secure(this) {}.exec(() -> {
      executeDataManipulator((trans,d) -> {
        UserData data = d;
        return data.setEMailAddress(eMailAddress);
      });
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnEMailLanguage PERMISSION) OR OWNS UserSetEMailLanguage PERMISSION OR OWNS UserSetEMailLanguage@SYSTEM PERMISSION")
  public void setLanguage(final Locale language) {
    new Secure(this) {}.exec(() -> {
      // A null Locale is stored as a null code; any other Locale is stored in its toString form,
      // which getLanguage parses back.
      String code = language==null?null:language.toString();
      executeDataManipulator((trans,d) -> {
        UserData data = (UserData)d;
        return data.setLanguage(code);
      });
    });
  }

  @Override
  public void setFormattingLanguage(Locale formattingLanguage) {
    String code = formattingLanguage==null?null:formattingLanguage.toString();
    executeDataManipulator((trans,d) -> {
      UserData data = (UserData) d;
      return data.setFormattingLanguage(code);
    });
  }

  @Override
  @SuppressWarnings("deprecation")
  @Deprecated
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnEMailNotification PERMISSION) OR OWNS UserSetEMailNotification PERMISSION OR OWNS UserSetEMailNotification@SYSTEM PERMISSION")
  public void setEMailNotificationKind(final EnumSet<EMailNotificationKind> eMailNotificationKinds) {
    new Secure(this) {}.exec(() -> {
      // The current settings are read first, through the permission-checked getter, and the
      // memento is built from them together with the given kinds.
      IUserEMailNotificationSettings settings = getEMailNotificationSettings();
      executeDataManipulator((trans,d) -> {
        UserData data = d;
        data = data.setEMailNotificationSettings(EMailNotificationSettingsFactory.createMemento(settings, eMailNotificationKinds));
        return data;
      });
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnEMailNotification PERMISSION) OR OWNS UserSetEMailNotification PERMISSION OR OWNS UserSetEMailNotification@SYSTEM PERMISSION")
  public void setEMailNotificationSettings(final IUserEMailNotificationSettings settings) {
    new Secure(this) {}.exec(() -> {
      executeDataManipulator((trans,d) -> {
        UserData data = d;
        // The given settings object is turned into a memento before it is stored on the data.
        data = data.setEMailNotificationSettings(EMailNotificationSettingsFactory.createMemento(settings));
        return data;
      });
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnFullName PERMISSION) OR OWNS UserSetFullName PERMISSION OR OWNS UserSetFullName@SYSTEM PERMISSION")
  public void setFullName(final String fullUserName) {
    new Secure(this) {}.exec(() -> {
      executeDataManipulator((trans,d) -> {
        UserData data = d;
        IInternalSecurityMember securityMember = getSecurityMember();
        // A blank full name resets the full name to the login name and the display name to the
        // member's name; for example, "  " becomes the login name.
        if (StringUtils.isBlank(fullUserName)) {
          securityMember.setDisplayName(securityMember.getName());
          return data.setFullName(data.getName());
        }
        securityMember.setDisplayName(fullUserName);
        return data.setFullName(fullUserName);
      });
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnPassword PERMISSION) OR OWNS UserSetPassword PERMISSION OR OWNS UserSetPassword@SYSTEM PERMISSION")
  public void setPassword(final String password) {
    new Secure(this) {}.exec(() -> {
      // The password is hashed first, and the resulting hash is what setClearTextPassword stores
      // as the password hash.
      setClearTextPassword(HashedPasswordVerifier.hash(password));
    });
  }

  public void setClearTextPassword(String clearTextPassword) {
    // A null argument is stored as an empty string.
    String password = clearTextPassword==null?"":clearTextPassword;
    executeDataManipulator((trans,d) -> {
      UserData data = d;
      // Clearing the external security name together with the password makes isExternal return
      // false afterwards.
      return data.setExternalSecurityName(null).setPasswordHash(password);
    });
  }

  @Override
  public void setExternalSecurityName(String externalName) {
    // Alias that forwards to setExternalName and so inherits its system-only permission check.
    setExternalName(externalName);
  }

  @PermissionCheck("SESSION IS SYSTEM")
  @Override
  public void setExternalName(String externalName) {
    new Secure(this) {}.exec(() -> {
      executeDataManipulator((trans,d) -> {
        UserData data = (UserData)d;
        return data.setExternalSecurityName(externalName);
      });
    });
  }

  /**
   * Needs both the name and the full-name read permissions, because the result may come from
   * either field.
   */
  @PermissionCheck("SESSION ((MATCHES THIS AND OWNS UserReadOwnName PERMISSION) OR OWNS UserReadName PERMISSION OR OWNS UserReadName@SYSTEM PERMISSION) AND ((MATCHES THIS AND OWNS UserReadOwnFullName PERMISSION) OR OWNS UserReadFullName PERMISSION OR OWNS UserReadFullName@SYSTEM PERMISSION)")
  @Override
  public String getDisplayName() {
    return new Secure(this) {}.exec(() -> {
      String fullName = getData().getFullName();
      // Falls back to the login name when the full name is null, empty or only whitespace.
      return StringUtils.isBlank(fullName) ? getName() : fullName;
    });
  }

  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnName PERMISSION) OR OWNS UserReadName PERMISSION OR OWNS UserReadName@SYSTEM PERMISSION")
  @Override
  public String getMemberName() {
    // The member name is derived from the login name by SecurityMember.toUserMemberName.
    return new Secure(this) {}.exec(() -> SecurityMember.toUserMemberName(getData().getName()));
  }

  @Override
  public boolean isMember(IUserToken userToken, boolean useSessionRoles) {
    // A null token is never a member; otherwise membership means the token can act as this user.
    return userToken!=null && userToken.canActAsUser(this);
  }

  @Override
  public boolean isUser() {
    return true;
  }

  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnSubstitutions PERMISSION) OR OWNS UserReadSubstitutions PERMISSION OR OWNS UserReadSubstitutions@SYSTEM PERMISSION")
  @Override
  public List<IUserSubstitute> getSubstitutions() {
    // Lists the substitute records in which this user is the substitute, the reverse of
    // getSubstitutes, which lists the records this user owns.
    return new Secure(this) {}.exec(() -> transaction().executeAndGet(t -> {
      IClassPersistencyService<UserSubstituteData> service = securityManager.getUserSubstitutePersistencyService();
      List<IPersistentObjectHandle<UserSubstituteData>> handles = service.readAll(t,
              DbUserSubstituteData.COLUMN_SUBSTITUTE_USER_SECURITY_MEMBER_ID.getName(), securityMemberId);
      // The handles read above are wrapped lazily as UserSubstitute objects through the same
      // factory the children collections use.
      return new PersistentClientObjectList<>(UserSubstitute.factory(securityManager), handles);
    }));
  }

  @Override
  public List<IUserSubstitute> getActiveSubstitutions() {
    // Reads all substitutions through the permission-checked getter and keeps only those reporting
    // isActive.
    return getSubstitutions().stream().filter(IUserSubstitute::isActive).collect(Collectors.toList());
  }

  AuthenticationResult authenticateUser(IPersistentTransaction transaction, Password password) {
    // Checks run in a fixed order: disabled, then an empty password on an external user, then the
    // hash comparison, so a disabled user fails before any password check.
    if (!isEnabled()) {
      return AuthenticationResult.failed("User is disabled");
    }
    // An empty password is refused only when an external security name is set; for an internal
    // user it still goes on to the hash comparison below.
    if (StringUtils.isEmpty(password.getClearTextPassword())) {
      if (StringUtils.isNotEmpty(getExternalName())) {
        return AuthenticationResult.failed("No password set");
      }
    }
    // Reads the stored hash through the caller's transaction rather than a fresh read.
    if (!HashedPasswordVerifier.passwordMatches(password.getClearTextPassword(), getData(transaction).getPasswordHash())) {
      return AuthenticationResult.failed("Wrong password");
    }
    return AuthenticationResult.success(this);
  }

  public String getPasswordHash() {
    // Returns the stored hash without any Secure wrapper.
    return getData().getPasswordHash();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnExternalSecurityName PERMISSION) OR OWNS UserReadExternalSecurityName PERMISSION OR OWNS UserReadExternalSecurityName@SYSTEM PERMISSION")
  public String getExternalName() {
    return new Secure(this) {}.exec(() -> getData().getExternalSecurityName());
  }

  @Override
  public SecurityContext getSecurityContext() {
    // The context is looked up by the security system id stored on the user, inside Sudo.get.
    return Sudo.get(() -> securityManager.securityContexts().get(getData().getSecuritySystemId()));
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction transaction) {
    // The transaction argument is not used; the lookup is the same as the no-argument overload.
    return getSecurityContext();
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction transaction, ISession session, String attributeName) {
    // Only a null attribute is supported, and it is true exactly when the session's user equals
    // this user; any named attribute throws IllegalArgumentException.
    if (attributeName==null) {
      return this.equals(session.getSessionUser());
    } else {
      throw new IllegalArgumentException("Illegal value '"+attributeName+"' for argument attributeName");
    }
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnPropertyNames PERMISSION) OR OWNS UserReadPropertyNames PERMISSION OR OWNS UserReadPropertyNames@SYSTEM PERMISSION")
  public List<String> getAllPropertyNames() {
    return new Secure(this) {}.exec(() -> transaction().executeAndGet(t -> {
      ArrayList<String> propertyNames = new ArrayList<>();
      // Reads every property record stored under this user's security member id and collects one
      // name per record.
      List<IPersistentObjectHandle<UserPropertyData>> properties = propertyPersistencyService.readAll(t, securityMemberId);
      for (IPersistentObjectHandle<UserPropertyData> property : properties) {
        propertyNames.add(property.getObject(t).getPropertyName());
      }
      return propertyNames;
    }));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnProperty PERMISSION) OR OWNS UserReadProperty PERMISSION OR OWNS UserReadProperty@SYSTEM PERMISSION")
  public String getProperty(final String name) {
    return new Secure(this) {}.exec(() -> transaction().executeAndGet(t -> {
      // Finds at most one handle by member id and property name; a missing property yields null
      // rather than an exception.
      IPersistentObjectHandle<UserPropertyData> handle = propertyPersistencyService.read(t, securityMemberId, COLUMN_PROPERTY_NAME, name);
      if (handle==null) {
        return null;
      }
      return handle.getObject(t).getPropertyValue();
    }));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserRemoveOwnProperty PERMISSION) OR OWNS UserRemoveProperty PERMISSION OR OWNS UserRemoveProperty@SYSTEM PERMISSION")
  public String removeProperty(final String name) {
    return new Secure(this) {}.exec(() -> transaction().executeAndGet(t -> {
      IPersistentObjectHandle<UserPropertyData> handle = propertyPersistencyService.read(t, securityMemberId, COLUMN_PROPERTY_NAME, name);
      if (handle==null) {
        return null;
      }
      // The value is read before the delete so that it can be returned; a missing property returns
      // null and deletes nothing.
      String value = handle.getObject(t).getPropertyValue();
      propertyPersistencyService.delete(t, handle.getObject(t));
      return value;
    }));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnProperty PERMISSION) OR OWNS UserSetProperty PERMISSION OR OWNS UserSetProperty@SYSTEM PERMISSION")
  public void setProperty(final String name, final String value) {
    new Secure(this) {}.exec(() -> {
      transaction().execute(t -> {
          IPersistentObjectHandle<UserPropertyData> handle = propertyPersistencyService.read(t, securityMemberId, COLUMN_PROPERTY_NAME, name);
          if (handle==null) {
            // A new record gets its key from getNextKey within the same transaction; an existing
            // record keeps its key and only its value is replaced.
            UserPropertyData data = new UserPropertyData(propertyPersistencyService.getNextKey(t), securityMemberId, name, value);
            propertyPersistencyService.create(t, data);
          } else {
            UserPropertyData data = handle.getObject(t);
            data = data.setPropertyValue(value);
            propertyPersistencyService.write(t, data);
          }
      });
    });
  }

  @Override
  public boolean isPropertyBacked(String name) {
    // Answers from the security context's user property mapping, not from the stored property
    // rows.
    return getSecurityContext().config().userPropertyMapping().isMapped(name);
  }

  @Override
  public ILocationService locations() {
    // A new location service bound to this user is built on every call.
    return new UserLocationService(securityManager, this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Any IUser implementation with an equal security member id counts as equal.
    if (obj instanceof IUser) {
      IUser other = (IUser)obj;
      return obj == other && securityMemberId.equals(other.getSecurityMemberId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes only securityMemberId, the same field equals compares.
    return new HashCodeBuilder().append(securityMemberId).toHashCode();
  }

  @Override
  public void disable() {
    // The user's sessions are cleaned up with reason "USER-DISABLED" before the state is written.
    getSecurityContext().sessions().cleanupUser(this, "USER-DISABLED");
    executeDataManipulator((trans,d) -> {
      UserData data = d;
      // The security member's enabled flag is set inside the same manipulation as the user state.
      getSecurityMember().setEnabled(false);
      UserData newData = data.setState(UserState.DISABLED);
      return newData;
    });
  }

  @Override
  public boolean isEnabled() {
    // Only UserState.ENABLED counts as enabled; any other state is treated as disabled.
    return getData().getState() == UserState.ENABLED;
  }

  @Override
  public void enable() {
    transaction().execute(trans -> {
      // The license check runs in the same transaction before any write; if it throws, the state
      // change below is never reached.
      LicenseCounter.checkLicense(trans, getSecurityContext(), getName());
      // This overload takes the outer transaction, so the state change and the member flag commit
      // together with the license check.
      executeDataManipulator(trans, (t,d) -> {
        UserData data = d;
        getSecurityMember().setEnabled(true);
        UserData newData = data.setState(UserState.ENABLED);
        return newData;
      });
    });
  }

  public SecuritySystem getSecuritySystem() {
    var id = getData().getSecuritySystemId();
    // Throws NoSuchElementException when no security system matches the stored id.
    return securityManager.securitySystems().findById(id).orElseThrow();
  }

  @Override
  public String toString() {
    // Calls getName, which is permission-checked, together with a security system lookup.
    return "User [" + getSecuritySystem().name() + "/" + getName() + "]";
  }
}
