/*
 * Represents one stored user record as a live object: reads and edits go through its persisted
 * user data, and each change runs in a persistence transaction. Absences, substitutes and
 * key/value properties are kept in separate persisted collections, all keyed by the user's
 * security member id, which also links the user to roles and to its security member. Most public
 * methods carry a permission expression and run their body inside a Secure block bound to this
 * user, while a few run through Sudo.get or run unwrapped. Renames, full-name changes and
 * enable/disable also update the linked security member, so the user row and the member stay in
 * step.
 */
package ch.veltavan.ivy.security.internal.user;

import ch.veltavan.api.API;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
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
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.data.UserAbsenceData;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.data.UserPropertyData;
import ch.veltavan.ivy.security.internal.data.UserSubstituteData;
import ch.veltavan.ivy.security.internal.db.DbUserPropertyData;
import ch.veltavan.ivy.security.internal.db.DbUserSubstituteData;
import ch.veltavan.ivy.security.internal.license.LicenseCounter;
import ch.veltavan.ivy.security.internal.location.UserLocationService;
import ch.veltavan.ivy.security.internal.role.Role;
import ch.veltavan.ivy.security.internal.securitymember.SecurityMember;
import ch.veltavan.ivy.security.internal.session.TemporaryUserToken;
import ch.veltavan.ivy.security.internal.system.SecuritySystem;
import ch.veltavan.ivy.security.restricted.EMailNotificationSettingsFactory;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.IUserInternal;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.user.login.Logins;
import ch.veltavan.ivy.security.user.login.impl.LoginsImpl;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.crypto.HashedPasswordVerifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class User extends PersistentClientObject<UserData> implements IUser, IUserInternal, IAuthorisableWithAttribute
{
  /**
   * Column name used as the lookup key when reading a single property by name in getProperty,
   * setProperty and removeProperty.
   */
  private static final String COLUMN_PROPERTY_NAME = DbUserPropertyData.COLUMN_PROPERTY_NAME.getName();

  /**
   * The constructor is private, so this provider is the way new User objects are built from
   * persistence handles; each handle passed in yields a fresh User sharing the given security
   * manager.
   */
  public static IPersistentClientObjectProvider<UserData, User> factory(SecurityManager securityManager)
  {
    return handle -> new User(securityManager, handle);
  }

  private final SecurityManager securityManager;
  private final IClassPersistencyService<UserPropertyData> propertyPersistencyService;
  private final PersistentClientObjectChildren<UserAbsenceData, IUserAbsence, UserAbsence> userAbsences;
  private final PersistentClientObjectChildren<UserSubstituteData, IUserSubstitute, UserSubstitute> userSubstitutes;
  private final long userId;
  private final String securityMemberId;

  private User(SecurityManager securityManager, IPersistentObjectHandle<UserData> dataHandle)
  {
    super(securityManager.getPersistencyService(), UserData.class, dataHandle);
    this.securityManager = securityManager;
    this.propertyPersistencyService = securityManager.getUserPropertyPersistencyService();
    // The member id must be read before the two child collections are built, because both are
    // scoped by it; moving this line below them would pass null as their parent key.
    this.securityMemberId = getData().getSecurityMemberId();
    this.userAbsences =
            new PersistentClientObjectChildren<>(UserAbsence.factory(securityManager),
                    securityManager.getUserAbsencePersistencyService(),
                    securityMemberId);
    this.userSubstitutes =
            new PersistentClientObjectChildren<>(UserSubstitute.factory(securityManager),
                    securityManager.getUserSubstitutePersistencyService(),
                    securityMemberId);
    this.userId = getData().getUserId();
  }

  /**
   * Resolves the linked security member on each call rather than caching it, and throws
   * IllegalStateException naming the user when no member with this id exists.
   */
  IInternalSecurityMember getSecurityMember()
  {
    return securityManager.securityMembers().findInternalById(securityMemberId)
            .orElseThrow(() -> new IllegalStateException("Could not find security member for user " + getName()));
  }

  @Override
  public String getSecurityMemberId()
  {
    return securityMemberId;
  }

  @Override
  @PermissionCheck("SESSION OWNS UserAddRole PERMISSION OR OWNS UserAddRole@SYSTEM PERMISSION")
  public void addRole(final IRole role)
  {
    new Secure(this) {}.exec(() -> {
      tx().execute(tx -> {
        addRole(tx, role);
      });
    });
  }

  /**
   * Package-visible variant that joins a caller's open transaction instead of opening one and runs
   * no Secure block of its own; it records the user-role link under the USERROLE relation from
   * this member id to the role's member id.
   */
  void addRole(IPersistentTransaction tx, final IRole role)
  {
    getClassPersistencyService().addRelated(tx, UserData.USERROLE, securityMemberId,
            role.getSecurityMemberId());
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnAbsence PERMISSION) OR OWNS UserCreateAbsence PERMISSION OR OWNS UserCreateAbsence@SYSTEM PERMISSION")
  public IUserAbsence createAbsence(final Date startDateInclusive, final Date stopDateInclusive,
          final String description)
  {
    return new Secure(this) {}.exec(() -> {
      API.checkParameterNotNull(startDateInclusive, "startDateInclusive");
      // A null stop date is allowed and gives an open-ended absence. Equal dates are rejected as
      // well as reversed ones, so a start and stop both at 09:00 on the same day throws, although
      // the parameter names say inclusive.
      if (stopDateInclusive != null && (startDateInclusive.after(stopDateInclusive)
              || startDateInclusive.equals(stopDateInclusive)))
      {
        throw new IllegalArgumentException("Start date '" + startDateInclusive
                + "' must be before stop date '" + stopDateInclusive + "'");
      }
      return tx().executeAndGet(tx -> {
        // The id is left null so the child collection can assign it on creation.
        UserAbsenceData data =
                new UserAbsenceData(null, securityMemberId, startDateInclusive, stopDateInclusive,
                        description);
        return userAbsences.createChild(tx, data);
      });
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnSubstitute PERMISSION) OR OWNS UserCreateSubstitute PERMISSION OR OWNS UserCreateSubstitute@SYSTEM PERMISSION")
  public IUserSubstitute createSubstitute(final IUser mySubstitute, final IRole forThisRole,
          final String description)
  {
    return new Secure(this) {}.exec(() -> createSubstitute(mySubstitute, forThisRole, description,
            SubstitutionType.ON_ABSENCE));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnSubstitute PERMISSION) OR OWNS UserCreateSubstitute PERMISSION OR OWNS UserCreateSubstitute@SYSTEM PERMISSION")
  public IUserSubstitute createSubstitute(IUser mySubstitute, String description, SubstitutionType type)
  {
    return new Secure(this) {}.exec(() -> createSubstitute(mySubstitute, null, description, type));
  }

  /**
   * Shared worker for both secured overloads; forThisRole may be null, which is stored as a null
   * role member id. The two-argument overload passes null here while the three-argument overload
   * fixes the type to ON_ABSENCE.
   */
  public IUserSubstitute createSubstitute(IUser mySubstitute, IRole forThisRole, String description,
          SubstitutionType type)
  {
    return tx().executeAndGet(tx -> {
      UserSubstituteData data = new UserSubstituteData(null, securityMemberId,
              mySubstitute.getSecurityMemberId(), forThisRole == null ? null : forThisRole.getSecurityMemberId(),
              description, type);
      return userSubstitutes.createChild(tx, data);
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserDeleteOwnAbsence PERMISSION) OR OWNS UserDeleteAbsence PERMISSION OR OWNS UserDeleteAbsence@SYSTEM PERMISSION")
  public void deleteAbsence(final IUserAbsence absence)
  {
    new Secure(this) {}.exec(() -> {
      // Deletion goes by the absence's id within this user's absence collection, so the passed
      // object is only used for its id.
      userAbsences.deleteChild(absence.getId());
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserDeleteOwnSubstitute PERMISSION) OR OWNS UserDeleteSubstitute PERMISSION OR OWNS UserDeleteSubstitute@SYSTEM PERMISSION")
  public void deleteSubstitute(final IUserSubstitute substitute)
  {
    new Secure(this) {}.exec(() -> {
      userSubstitutes.deleteChild(substitute.getId());
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnAbsences PERMISSION) OR OWNS UserReadAbsences PERMISSION OR OWNS UserReadAbsences@SYSTEM PERMISSION")
  public List<IUserAbsence> getAbsences()
  {
    return new Secure(this) {}.exec(() -> userAbsences.find().all());
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnEMailAddress PERMISSION) OR OWNS UserReadEMailAddress PERMISSION OR OWNS UserReadEMailAddress@SYSTEM PERMISSION")
  public String getEMailAddress()
  {
    return new Secure(this) {}.exec(() -> getData().getEMailAddress());
  }

  @Override
  public IUserEMailNotificationSettings getEMailNotificationSettings()
  {
    // The user data holds no mail notification settings of its own, so the application default
    // applies.
    return EMailNotificationSettingsFactory.createUserDefaultSettings();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnEMailLanguage PERMISSION) OR OWNS UserReadEMailLanguage PERMISSION OR OWNS UserReadEMailLanguage@SYSTEM PERMISSION")
  public Locale getLanguage()
  {
    return new Secure(this) {}.exec(() -> {
      // The language is stored as a locale string; for example de_CH saved by setLanguage converts
      // back to Locale("de", "CH"). A null code converts to a null locale, and a malformed code
      // makes LocaleUtils throw IllegalArgumentException.
      String code = getData().getLanguage();
      return toLocale(code);
    });
  }

  @Override
  public Locale getFormattingLanguage()
  {
    // Same conversion as getLanguage, but runs without a Secure block.
    var code = getData().getFormattingLanguage();
    return toLocale(code);
  }

  private static Locale toLocale(String code)
  {
    return LocaleUtils.toLocale(code);
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnFullName PERMISSION) OR OWNS UserReadFullName PERMISSION OR OWNS UserReadFullName@SYSTEM PERMISSION")
  public String getFullName()
  {
    return new Secure(this) {}.exec(() -> getData().getFullName());
  }

  @Override
  public long getId()
  {
    return userId;
  }

  @Override
  public String getName()
  {
    return getData().getName();
  }

  /**
   * Only the system session may rename a user.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public void setName(String name)
  {
    new Secure(this) {}.exec(() -> {
      executeDataManipulator((tx, data) -> {
        IInternalSecurityMember securityMember = getSecurityMember();
        // The test reads the old name before setName below, so a full name that merely mirrored
        // the login name follows the rename: name jdoe with full name jdoe renamed to jsmith gets
        // full name and display name jsmith, while a full name John Doe is kept.
        if (StringUtils.isBlank(data.getFullName()) || Objects.equals(data.getName(), data.getFullName()))
        {
          data = data.setFullName(name);
          securityMember.setDisplayName(name);
        }
        securityMember.setName(name);
        // Data setters return the data to store, so the changed instance is what the manipulator
        // must return.
        return data.setName(name);
      });
    });
  }

  @Override
  public String getExternalId()
  {
    return getData().getExternalId();
  }

  @Override
  public boolean isExternal()
  {
    // A user counts as external when either the external id or the external name is non-empty;
    // only when both are null or empty is the result false.
    if (!StringUtils.isNotEmpty(getExternalId()) && !StringUtils.isNotEmpty(getExternalName()))
    {
      return false;
    }
    return true;
  }

  /**
   * Runs without a Secure block; it stores the given value, including null, as the external id.
   */
  public void setExternalId(String externalSecurityId)
  {
    executeDataManipulator((tx, data) -> {
      return data.setExternalId(externalSecurityId);
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnRoles PERMISSION) OR OWNS UserReadRoles PERMISSION OR OWNS UserReadRoles@SYSTEM PERMISSION")
  public List<IRole> getRoles()
  {
    // Role lookup is left to the security manager; getAllRoles builds on this list.
    return new Secure(this) {}.exec(() -> securityManager.getRoles(this));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnRoles PERMISSION) OR OWNS UserReadRoles PERMISSION OR OWNS UserReadRoles@SYSTEM PERMISSION")
  public List<IRole> getAllRoles()
  {
    return new Secure(this) {}.exec(() -> {
      return tx().executeAndGet(tx -> {
        // Role.getAllRoles is applied to the direct roles inside a transaction, and the result is
        // copied into a new mutable list for the caller.
        return new ArrayList<>(Role.getAllRoles(getRoles()));
      });
    });
  }

  @Override
  public IRoleMatcher has()
  {
    // Role matching goes through a temporary token created for this user, see getUserToken.
    return getUserToken().has();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnSubstitutes PERMISSION) OR OWNS UserReadSubstitutes PERMISSION OR OWNS UserReadSubstitutes@SYSTEM PERMISSION")
  public List<IUserSubstitute> getSubstitutes()
  {
    return new Secure(this) {}.exec(() -> userSubstitutes.find().all());
  }

  @Override
  public IUserToken getUserToken()
  {
    // Builds a token for this user tied to the current session, inside Sudo.get rather than a
    // Secure block.
    return Sudo.get(() -> TemporaryUserToken.createFor(this, securityManager.getCurrentSession()));
  }

  @Override
  public boolean isAbsent()
  {
    // Runs in Sudo.get and reads the absences through getAbsences.
    return Sudo.get(() -> {
      List<IUserAbsence> absences = getAbsences();
      Date currentTime = new Date();
      for (IUserAbsence absence : absences)
      {
        // The comparisons are strict: an absence starting exactly now does not count yet, and one
        // whose stop equals now no longer counts. With start 09:00, no stop and now 10:00 the user
        // is absent.
        if (absence.getStartTimestamp().before(currentTime)
                && (absence.getStopTimestamp() == null || absence.getStopTimestamp().after(currentTime)))
        {
          return true;
        }
      }
      return false;
    });
  }

  @PermissionCheck("SESSION OWNS UserRemoveRole PERMISSION OR OWNS UserRemoveRole@SYSTEM PERMISSION")
  @Override
  public void removeRole(final IRole role)
  {
    new Secure(this) {}.exec(() -> {
      tx().execute(tx -> {
        // Roles without a parent are rejected, so a user keeps its link to the top-level role; the
        // check runs inside the transaction before any relation is removed.
        if (role.getParent() == null)
        {
          throw new IllegalArgumentException("Top level role must not be removed from a user");
        }
        getClassPersistencyService().removeRelated(tx, UserData.USERROLE, securityMemberId,
                role.getSecurityMemberId());
      });
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnEMailAddress PERMISSION) OR OWNS UserSetEMailAddress PERMISSION OR OWNS UserSetEMailAddress@SYSTEM PERMISSION")
  public void setEMailAddress(final String eMailAddress)
  {
    new Secure(this) {}.exec(() -> {
      executeDataManipulator((tx, data) -> {
        return data.setEMailAddress(eMailAddress);
      });
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnEMailLanguage PERMISSION) OR OWNS UserSetEMailLanguage PERMISSION OR OWNS UserSetEMailLanguage@SYSTEM PERMISSION")
  public void setLanguage(final Locale language)
  {
    new Secure(this) {}.exec(() -> {
      // The locale is stored in its toString form so getLanguage can parse it back; null clears
      // the language.
      String code = language == null ? null : language.toString();
      executeDataManipulator((tx, data) -> {
        return data.setLanguage(code);
      });
    });
  }

  @Override
  public void setFormattingLanguage(Locale formattingLanguage)
  {
    // Same encoding as setLanguage, but without a permission check.
    String code = formattingLanguage == null ? null : formattingLanguage.toString();
    executeDataManipulator((tx, data) -> {
      return data.setFormattingLanguage(code);
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnFullName PERMISSION) OR OWNS UserSetFullName PERMISSION OR OWNS UserSetFullName@SYSTEM PERMISSION")
  public void setFullName(final String fullUserName)
  {
    new Secure(this) {}.exec(() -> {
      executeDataManipulator((tx, data) -> {
        IInternalSecurityMember securityMember = getSecurityMember();
        // A blank full name, such as null or spaces, is not stored; the full name falls back to
        // the login name and the member's display name to the member's name, so getDisplayName
        // never ends up blank from this path.
        if (StringUtils.isBlank(fullUserName))
        {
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
  public void setPassword(final String password)
  {
    new Secure(this) {}.exec(() -> {
      // The password is hashed with HashedPasswordVerifier before it reaches the storing method.
      setClearTextPassword(HashedPasswordVerifier.hash(password));
    });
  }

  /**
   * Stores the given string as the password hash; null becomes the empty string. It also clears
   * external id and external name, so afterwards isExternal returns false.
   */
  public void setClearTextPassword(String clearTextPassword)
  {
    String password = (clearTextPassword == null) ? "" : clearTextPassword;
    executeDataManipulator((tx, data) -> {
      return data.setExternalId(null)
              .setExternalSecurityName(null)
              .setPasswordHash(password);
    });
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void setExternalName(final String externalName)
  {
    new Secure(this) {}.exec(() -> {
      executeDataManipulator((tx, data) -> {
        return data.setExternalSecurityName(externalName);
      });
    });
  }

  @Override
  @PermissionCheck("SESSION ((MATCHES THIS AND OWNS UserReadOwnName PERMISSION) OR OWNS UserReadName PERMISSION OR OWNS UserReadName@SYSTEM PERMISSION) AND ((MATCHES THIS AND OWNS UserReadOwnFullName PERMISSION) OR OWNS UserReadFullName PERMISSION OR OWNS UserReadFullName@SYSTEM PERMISSION)")
  public String getDisplayName()
  {
    return new Secure(this) {}.exec(() -> {
      String fullName = getData().getFullName();
      // Falls back to the login name when the full name is blank, which is why the permission rule
      // asks for both name and full-name read rights.
      return (StringUtils.isBlank(fullName)) ? getName() : fullName;
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnName PERMISSION) OR OWNS UserReadName PERMISSION OR OWNS UserReadName@SYSTEM PERMISSION")
  public String getMemberName()
  {
    return new Secure(this) {}.exec(() -> SecurityMember.toUserMemberName(getData().getName()));
  }

  @Override
  public boolean isMember(IUserToken userToken)
  {
    // A user is a member only for a non-null token that can act as this user; a null token is
    // false rather than an error.
    if (userToken == null || !userToken.canActAsUser(this))
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean isUser()
  {
    return true;
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnSubstitutions PERMISSION) OR OWNS UserReadSubstitutions PERMISSION OR OWNS UserReadSubstitutions@SYSTEM PERMISSION")
  public List<IUserSubstitute> getSubstitutions()
  {
    return new Secure(this) {}.exec(
            () -> tx().executeAndGet(tx -> {
              // Unlike getSubstitutes, which lists this user's own substitute entries, this query
              // selects entries whose substitute-user column holds this member id, i.e. where this
              // user stands in for someone else.
              IClassPersistencyService<UserSubstituteData> service = securityManager.getUserSubstitutePersistencyService();
              List<IPersistentObjectHandle<UserSubstituteData>> handles = service.readAll(tx, null, new FieldValuePair(DbUserSubstituteData.COLUMN_SUBSTITUTE_USER_SECURITY_MEMBER_ID, securityMemberId));
              return new PersistentClientObjectList<>(UserSubstitute.factory(securityManager), handles);
            }));
  }

  @Override
  public List<IUserSubstitute> getActiveSubstitutions()
  {
    // Goes through getSubstitutions and therefore through its Secure block, then keeps only
    // entries that report themselves active; the returned list is new.
    return getSubstitutions().stream()
            .filter(IUserSubstitute::isActive)
            .collect(Collectors.toList());
  }

  public String getPasswordHash()
  {
    return getData().getPasswordHash();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnExternalSecurityName PERMISSION) OR OWNS UserReadExternalSecurityName PERMISSION OR OWNS UserReadExternalSecurityName@SYSTEM PERMISSION")
  public String getExternalName()
  {
    return new Secure(this) {}.exec(() -> {
      return getData().getExternalSecurityName();
    });
  }

  @Override
  public SecurityContext getSecurityContext()
  {
    return Sudo.get(() -> {
      // Looks up the context by the security system id stored on the user data, inside Sudo.get.
      return securityManager.securityContexts().get(getData().getSecuritySystemId());
    });
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // The transaction is not used; the result is the same as the no-argument overload.
    return getSecurityContext();
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction tx, ISession session, String attributeName)
  {
    // Only the null attribute is supported: it matches when the session's user equals this one by
    // member id. Any other name throws IllegalArgumentException.
    if (attributeName == null)
    {
      return equals(session.getSessionUser());
    }
    else
    {
      throw new IllegalArgumentException("Illegal value '" + attributeName + "' for argument attributeName");
    }
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnPropertyNames PERMISSION) OR OWNS UserReadPropertyNames PERMISSION OR OWNS UserReadPropertyNames@SYSTEM PERMISSION")
  public List<String> getAllPropertyNames()
  {
    return new Secure(this) {}.exec(
            () -> tx().executeAndGet(tx -> {
              // Names are collected in the order readAll returns the property rows; an empty list
              // is returned when the user has none.
              ArrayList<String> propertyNames = new ArrayList<>();
              List<IPersistentObjectHandle<UserPropertyData>> properties =
                      propertyPersistencyService.readAll(tx, securityMemberId);
              for (IPersistentObjectHandle<UserPropertyData> property : properties)
              {
                propertyNames.add(property.getObject(tx).getPropertyName());
              }
              return propertyNames;
            }));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnProperty PERMISSION) OR OWNS UserReadProperty PERMISSION OR OWNS UserReadProperty@SYSTEM PERMISSION")
  public String getProperty(String name)
  {
    return new Secure(this) {}.exec(
            () -> tx().executeAndGet(tx -> {
              IPersistentObjectHandle<UserPropertyData> handle =
                      propertyPersistencyService.read(tx, securityMemberId, COLUMN_PROPERTY_NAME, name);
              // A property that was never set yields null, so callers cannot tell a missing
              // property from a null value.
              if (handle == null)
              {
                return null;
              }
              return handle.getObject(tx).getPropertyValue();
            }));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserRemoveOwnProperty PERMISSION) OR OWNS UserRemoveProperty PERMISSION OR OWNS UserRemoveProperty@SYSTEM PERMISSION")
  public String removeProperty(final String name)
  {
    return new Secure(this) {}.exec(
      () -> tx().executeAndGet(tx -> {
        IPersistentObjectHandle<UserPropertyData> handle = propertyPersistencyService.read(tx, securityMemberId, COLUMN_PROPERTY_NAME, name);
        if (handle == null)
        {
          return null;
        }
        // The value is read before the row is deleted so it can be returned; a missing property
        // returns null and deletes nothing.
        String value = handle.getObject(tx).getPropertyValue();
        propertyPersistencyService.delete(tx, handle.getObject(tx));
        return value;
      })
    );
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnProperty PERMISSION) OR OWNS UserSetProperty PERMISSION OR OWNS UserSetProperty@SYSTEM PERMISSION")
  public void setProperty(final String name, final String value)
  {
    new Secure(this) {}.exec(() -> {
      tx().execute(tx -> {
        IPersistentObjectHandle<UserPropertyData> handle =
                propertyPersistencyService.read(tx, securityMemberId, COLUMN_PROPERTY_NAME, name);
        // Upsert by name: a new row gets a fresh key from the property service, while an existing
        // row keeps its key and only its value is rewritten.
        if (handle == null)
        {
          UserPropertyData data = new UserPropertyData(propertyPersistencyService.getNextKey(tx), securityMemberId,
                  name, value);
          propertyPersistencyService.create(tx, data);
        }
        else
        {
          UserPropertyData data = handle.getObject(tx);
          data = data.setPropertyValue(value);
          propertyPersistencyService.write(tx, data);
        }
      });
    });
  }

  @Override
  public boolean isPropertyBacked(String name)
  {
    // The answer comes from the user property mapping in this user's security context
    // configuration.
    return getSecurityContext().config().identity().userPropertyMapping().isMapped(name);
  }

  @Override
  public ILocationService locations()
  {
    return new UserLocationService(securityManager, this);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof IUser other)
    {
      // Equality is by security member id against any IUser, not only User, and hashCode below
      // uses the same id so the two stay consistent.
      return securityMemberId.equals(other.getSecurityMemberId());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(securityMemberId).toHashCode();
  }

  @Override
  public void disable()
  {
    // Sessions of this user are cleaned up first, tagged USER-DISABLED, and only then are the
    // member and the stored state switched to disabled.
    getSecurityContext().sessions().cleanupUser(this, "USER-DISABLED");
    executeDataManipulator((tx, data) -> {
      getSecurityMember().setEnabled(false);
      return data.setState(UserState.DISABLED);
    });
  }

  @Override
  public boolean isEnabled()
  {
    // Only the ENABLED state counts; any other state, including DISABLED, gives false.
    if (getData().getState() == UserState.ENABLED)
    {
      return true;
    }
    return false;
  }

  @Override
  public void enable()
  {
    tx().execute(trans -> {
      // The license check runs in the same transaction before the state changes, so if it throws,
      // the member and user stay disabled. It passes the e-mail address through getEMailAddress,
      // which runs in its own Secure block.
      LicenseCounter.checkLicense(trans, getSecurityContext(), getName(), getEMailAddress(), getExternalId());
      executeDataManipulator(trans, (t, data) -> {
        getSecurityMember().setEnabled(true);
        return data.setState(UserState.ENABLED);
      });
    });
  }

  public SecuritySystem getSecuritySystem()
  {
    var id = getData().getSecuritySystemId();
    // Throws NoSuchElementException when no security system matches the stored id; toString
    // depends on this too.
    return securityManager.securitySystems().findById(id).orElseThrow();
  }

  @Override
  public boolean isTestUser()
  {
    // Test users exist only in DEMO or DESIGNER_EMBEDDED mode; in any other mode the answer is
    // false without reading properties.
    if (!EngineMode.isAnyOf(EngineMode.DEMO, EngineMode.DESIGNER_EMBEDDED))
    {
      return false;
    }

    // In those modes a user qualifies if its ivyTestUser property equals "true" exactly or its
    // name is Developer.
    if (!Boolean.TRUE.toString().equals(getProperty("ivyTestUser")) && !"Developer".equals(getName()))
    {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    return "User [" + getSecuritySystem().name() + "/" + getName() + "]";
  }

  @Override
  public Logins logins()
  {
    var timestamp = getData().getLastLoginTimestamp();
    // A user who never logged in gets a Logins built with null instead of a converted instant.
    if (timestamp == null)
    {
      return new LoginsImpl(null);
    }
    return new LoginsImpl(timestamp.toInstant());
  }

  /**
   * Joins the caller's transaction and overwrites the last-login timestamp with the given date,
   * which logins later reads.
   */
  public void loggedIn(IPersistentTransaction tx, Date date)
  {
    this.executeDataManipulator(tx, (t, obj) -> {
      return obj.setLastLoginTimestamp(date);
    });
  }

  @Override
  public boolean available()
  {
    // Availability is the enabled state alone; absence is not considered.
    return isEnabled();
  }
}
