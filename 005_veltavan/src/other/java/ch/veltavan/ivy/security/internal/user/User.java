/*
 * Represents a stored user as a client object over a UserData handle. Reads go through getData(),
 * and changes go through executeDataManipulator or a transaction from tx(). Most public members
 * run their body inside an anonymous Secure subclass bound to this user, with a @PermissionCheck
 * expression naming the permissions required. Absences, substitutes and properties are separate
 * persisted records keyed by this user's security member id. Name, display name and enabled state
 * are copied onto the linked security member, which is looked up by that same id.
 */
package ch.veltavan.ivy.security.internal.user;

import ch.veltavan.api.API;
import ch.veltavan.ivy.location.ILocationService;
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

/**
 * Implements IAuthorisableWithAttribute so that permission expressions using MATCHES THIS are
 * resolved by matchesAttribute below.
 */
public class User extends PersistentClientObject<UserData> implements IUser, IUserInternal, IAuthorisableWithAttribute
{
  /**
   * Resolved once and used as the lookup column when a property is read by name in getProperty,
   * removeProperty and setProperty.
   */
  private static final String COLUMN_PROPERTY_NAME = DbUserPropertyData.COLUMN_PROPERTY_NAME.getName();

  private final SecurityManager securityManager;
  private final IClassPersistencyService<UserPropertyData> propertyPersistencyService;
  /**
   * Child collections whose parent key is securityMemberId, so each user sees only its own absence
   * and substitute records.
   */
  private final PersistentClientObjectChildren<UserAbsenceData, IUserAbsence, UserAbsence> userAbsences;
  private final PersistentClientObjectChildren<UserSubstituteData, IUserSubstitute, UserSubstitute> userSubstitutes;
  /**
   * Both ids are copied from the data at construction, so getId, equals and hashCode never re-read
   * the persisted data.
   */
  private final long userId;
  private final String securityMemberId;

  /**
   * The constructor is private, so this provider is the only way to build a User, and it creates
   * one for each data handle handed to it.
   */
  public static IPersistentClientObjectProvider<UserData, User> factory(SecurityManager securityManager)
  {
    return handle -> new User(securityManager, handle);
  }

  private User(SecurityManager securityManager, IPersistentObjectHandle<UserData> dataHandle)
  {
    super(securityManager.getPersistencyService(), UserData.class, dataHandle);
    this.securityManager = securityManager;
    propertyPersistencyService = securityManager.getUserPropertyPersistencyService();
    // Must be set before the child collections below are built, because they take securityMemberId
    // as their parent key.
    securityMemberId = getData().getSecurityMemberId();
    userAbsences = new PersistentClientObjectChildren<>(UserAbsence.factory(securityManager), securityManager.getUserAbsencePersistencyService(), securityMemberId);
    userSubstitutes = new PersistentClientObjectChildren<>(UserSubstitute.factory(securityManager), securityManager.getUserSubstitutePersistencyService(), securityMemberId);
    userId = getData().getUserId();
  }

  /**
   * Throws IllegalStateException when no security member exists for the id; setName, setFullName,
   * disable and enable depend on finding one.
   */
  IInternalSecurityMember getSecurityMember()
  {
    return (IInternalSecurityMember)
      securityManager.securityMembers()
        .findInternalById(securityMemberId)
        .orElseThrow(() -> new IllegalStateException("Could not find security member for user " + getName()));
  }

  @Override
  public String getSecurityMemberId()
  {
    return securityMemberId;
  }

  @Override
  @PermissionCheck("SESSION OWNS UserAddRole PERMISSION OR OWNS UserAddRole@SYSTEM PERMISSION")
  public void addRole(IRole role)
  {
    // The public variant runs under Secure and opens its own transaction, then delegates to the
    // package-private overload below.
    new Secure<>(this)
    {}
    .exec(() -> tx().execute(tx -> addRole(tx, role)));
  }

  /**
   * Takes the caller's transaction and has no Secure wrapper; it records a USERROLE relation from
   * this user's member id to the role's member id.
   */
  void addRole(IPersistentTransaction tx, IRole role)
  {
    getClassPersistencyService().addRelated(tx, UserData.USERROLE, securityMemberId, role.getSecurityMemberId());
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnAbsence PERMISSION) OR OWNS UserCreateAbsence PERMISSION OR OWNS UserCreateAbsence@SYSTEM PERMISSION")
  public IUserAbsence createAbsence(Date startDateInclusive, Date stopDateInclusive, String description)
  {
    return new Secure<IUserAbsence>(this){}
      .exec(() ->
      {
        API.checkParameterNotNull(startDateInclusive, "startDateInclusive");
        // A null stop date means the absence is open-ended. Otherwise the stop date must be
        // strictly later, so equal start and stop dates are rejected even though both are named
        // inclusive.
        if (stopDateInclusive != null && (startDateInclusive.after(stopDateInclusive) || startDateInclusive.equals(stopDateInclusive)))
        {
          throw new IllegalArgumentException("Start date '" + startDateInclusive + "' must be before stop date '" + stopDateInclusive + "'");
        }
        return tx().executeAndGet(tx ->
        {
          var data = new UserAbsenceData(null, securityMemberId, startDateInclusive, stopDateInclusive, description);
          return userAbsences.createChild(tx, data);
        });
      });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnSubstitute PERMISSION) OR OWNS UserCreateSubstitute PERMISSION OR OWNS UserCreateSubstitute@SYSTEM PERMISSION")
  public IUserSubstitute createSubstitute(IUser mySubstitute, IRole forThisRole, String description)
  {
    // With a role given, the substitution type is fixed to ON_ABSENCE.
    return new Secure<IUserSubstitute>(this){}
      .exec(() -> createSubstitute(mySubstitute, forThisRole, description, SubstitutionType.ON_ABSENCE));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnSubstitute PERMISSION) OR OWNS UserCreateSubstitute PERMISSION OR OWNS UserCreateSubstitute@SYSTEM PERMISSION")
  public IUserSubstitute createSubstitute(IUser mySubstitute, String description, SubstitutionType type)
  {
    // Passes a null role, so the substitute is not tied to any role.
    return new Secure<IUserSubstitute>(this){}
      .exec(() -> createSubstitute(mySubstitute, null, description, type));
  }

  /**
   * Has no Secure wrapper of its own; the two overloads above call it from inside theirs. A null
   * role is stored as a null role member id.
   */
  public IUserSubstitute createSubstitute(IUser mySubstitute, IRole forThisRole, String description, SubstitutionType type)
  {
    return tx().executeAndGet(tx ->
    {
      var data = new UserSubstituteData(null, securityMemberId, mySubstitute.getSecurityMemberId(),
              forThisRole == null ? null : forThisRole.getSecurityMemberId(), description, type);
      return userSubstitutes.createChild(tx, data);
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserDeleteOwnAbsence PERMISSION) OR OWNS UserDeleteAbsence PERMISSION OR OWNS UserDeleteAbsence@SYSTEM PERMISSION")
  public void deleteAbsence(IUserAbsence absence)
  {
    new Secure<>(this)
    {}
    .exec(() ->
    {
      // Deletes by the absence's id only.
      userAbsences.deleteChild(absence.getId());
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserDeleteOwnSubstitute PERMISSION) OR OWNS UserDeleteSubstitute PERMISSION OR OWNS UserDeleteSubstitute@SYSTEM PERMISSION")
  public void deleteSubstitute(IUserSubstitute substitute)
  {
    new Secure<>(this)
    {}
    .exec(() ->
    {
      userSubstitutes.deleteChild(substitute.getId());
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnAbsences PERMISSION) OR OWNS UserReadAbsences PERMISSION OR OWNS UserReadAbsences@SYSTEM PERMISSION")
  public List<IUserAbsence> getAbsences()
  {
    return new Secure<List<IUserAbsence>>(this){}
      .exec(() -> userAbsences.find().all());
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnEMailAddress PERMISSION) OR OWNS UserReadEMailAddress PERMISSION OR OWNS UserReadEMailAddress@SYSTEM PERMISSION")
  public String getEMailAddress()
  {
    return new Secure<String>(this){}.exec(() -> getData().getEMailAddress());
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnEMailLanguage PERMISSION) OR OWNS UserReadEMailLanguage PERMISSION OR OWNS UserReadEMailLanguage@SYSTEM PERMISSION")
  public Locale getLanguage()
  {
    return new Secure<Locale>(this){}
      .exec(() ->
      {
        // The stored value is a locale code string; see toLocale.
        var code = getData().getLanguage();
        return toLocale(code);
      });
  }

  @Override
  public Locale getFormattingLanguage()
  {
    // Unlike getLanguage, this read has no Secure wrapper.
    var code = getData().getFormattingLanguage();
    return toLocale(code);
  }

  private static Locale toLocale(String code)
  {
    // Parses codes such as "de_CH" into language de and country CH. A null code yields null, and a
    // malformed code makes LocaleUtils throw IllegalArgumentException.
    return LocaleUtils.toLocale(code);
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnFullName PERMISSION) OR OWNS UserReadFullName PERMISSION OR OWNS UserReadFullName@SYSTEM PERMISSION")
  public String getFullName()
  {
    return new Secure<String>(this){}.exec(() -> getData().getFullName());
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

  @PermissionCheck("SESSION IS SYSTEM")
  public void setName(String name)
  {
    new Secure<>(this)
    {}
    .exec(() ->
    {
      executeDataManipulator((transaction, data) ->
      {
        var securityMember = getSecurityMember();
        // The full name follows a rename only when it is blank or still equals the old name.
        // Example: name "jdoe" with full name "jdoe", renamed to "jsmith", gets full name
        // "jsmith"; a full name of "John Doe" stays unchanged. The data setters return a new
        // value, so the result must be reassigned.
        if (StringUtils.isBlank(data.getFullName()) || Objects.equals(data.getName(), data.getFullName()))
        {
          data = data.setFullName(name);
          securityMember.setDisplayName(name);
        }
        // The member name is updated on every rename, whether or not the full name changed.
        securityMember.setName(name);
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
    // setClearTextPassword clears both.
    return StringUtils.isNotEmpty(getExternalId()) || StringUtils.isNotEmpty(getExternalName());
  }

  public void setExternalId(String externalSecurityId)
  {
    // Has no Secure wrapper and writes only the external id.
    executeDataManipulator((transaction, data) -> data.setExternalId(externalSecurityId));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnRoles PERMISSION) OR OWNS UserReadRoles PERMISSION OR OWNS UserReadRoles@SYSTEM PERMISSION")
  public List<IRole> getRoles()
  {
    return new Secure<List<IRole>>(this){}.exec(() -> securityManager.getRoles(this));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnRoles PERMISSION) OR OWNS UserReadRoles PERMISSION OR OWNS UserReadRoles@SYSTEM PERMISSION")
  public List<IRole> getAllRoles()
  {
    // Expands the directly assigned roles through Role.getAllRoles inside a transaction and copies
    // the result into a new list.
    return new Secure<List<IRole>>(this){}.exec(() -> tx().executeAndGet(transaction -> new ArrayList<>(Role.getAllRoles(getRoles()))));
  }

  @Override
  public IRoleMatcher has()
  {
    // Delegates to a temporary token for the current session; see getUserToken.
    return getUserToken().has();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnSubstitutes PERMISSION) OR OWNS UserReadSubstitutes PERMISSION OR OWNS UserReadSubstitutes@SYSTEM PERMISSION")
  public List<IUserSubstitute> getSubstitutes()
  {
    return new Secure<List<IUserSubstitute>>(this){}.exec(() -> userSubstitutes.find().all());
  }

  @Override
  public IUserToken getUserToken()
  {
    // Runs under Sudo.get and builds a fresh token for this user and the current session on every
    // call.
    return Sudo.get(() -> TemporaryUserToken.createFor(this, securityManager.getCurrentSession()));
  }

  @Override
  public boolean isAbsent()
  {
    // Runs under Sudo.get, so the getAbsences call below runs inside it.
    return Sudo.get(() ->
    {
      List<IUserAbsence> absences = getAbsences();
      Date currentTime = new Date();
      for (IUserAbsence absence : absences)
      {
        var startTimestamp = absence.getStartTimestamp();
        var stopTimestamp = absence.getStopTimestamp();
        // Both comparisons are strict. Example: an absence from 08:00 to 17:00 makes the user
        // absent at 12:00, but not at exactly 08:00 or 17:00. A null stop means the absence has no
        // end.
        if (startTimestamp.before(currentTime) 
                && (stopTimestamp == null || stopTimestamp.after(currentTime)))
        {
          return true;
        }
      }
      return false;
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS UserRemoveRole PERMISSION OR OWNS UserRemoveRole@SYSTEM PERMISSION")
  public void removeRole(IRole role)
  {
    new Secure<>(this)
    {}
    .exec(() ->
    {
      tx().execute(tx ->
      {
        // A role without a parent is rejected before any relation is removed.
        if (role.getParent() == null)
        {
          throw new IllegalArgumentException("Top level role must not be removed from a user");
        }
        getClassPersistencyService().removeRelated(tx, UserData.USERROLE, securityMemberId, role.getSecurityMemberId());
      });
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnEMailAddress PERMISSION) OR OWNS UserSetEMailAddress PERMISSION OR OWNS UserSetEMailAddress@SYSTEM PERMISSION")
  public void setEMailAddress(String eMailAddress)
  {
    new Secure<>(this)
    {}
    .exec(() ->
    {
      executeDataManipulator((transaction, data) -> data.setEMailAddress(eMailAddress));
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnEMailLanguage PERMISSION) OR OWNS UserSetEMailLanguage PERMISSION OR OWNS UserSetEMailLanguage@SYSTEM PERMISSION")
  public void setLanguage(Locale language)
  {
    new Secure<>(this)
    {}
    .exec(() ->
    {
      // Stored as Locale.toString, e.g. "de_CH", which is the format toLocale parses back when
      // reading.
      var code = language == null ? null : language.toString();
      executeDataManipulator((transaction, data) -> data.setLanguage(code));
    });
  }

  @Override
  public void setFormattingLanguage(Locale formattingLanguage)
  {
    // Like getFormattingLanguage, this has no Secure wrapper.
    var code = formattingLanguage == null ? null : formattingLanguage.toString();
    executeDataManipulator((transaction, data) -> data.setFormattingLanguage(code));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnFullName PERMISSION) OR OWNS UserSetFullName PERMISSION OR OWNS UserSetFullName@SYSTEM PERMISSION")
  public void setFullName(String fullUserName)
  {
    new Secure<>(this)
    {}
    .exec(() ->
    {
      executeDataManipulator((transaction, data) ->
      {
        var securityMember = getSecurityMember();
        // A blank full name resets both the stored full name and the member's display name to the
        // user name.
        if (StringUtils.isBlank(fullUserName))
        {
          securityMember.setDisplayName(securityMember.getName());
          return data.setFullName(data.getName());
        }
        else
        {
          securityMember.setDisplayName(fullUserName);
          return data.setFullName(fullUserName);
        }
      });
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnPassword PERMISSION) OR OWNS UserSetPassword PERMISSION OR OWNS UserSetPassword@SYSTEM PERMISSION")
  public void setPassword(String password)
  {
    new Secure<>(this)
    {}
    .exec(() ->
    {
      // Hashes the given password first, then hands the hash to setClearTextPassword, which stores
      // it as the password hash.
      setClearTextPassword(HashedPasswordVerifier.hash(password));
    });
  }

  public void setClearTextPassword(String clearTextPassword)
  {
    // A null value is stored as an empty string rather than null.
    var password = clearTextPassword == null ? "" : clearTextPassword;
    // Setting a password also clears the external id and external security name, so isExternal
    // returns false afterwards.
    executeDataManipulator((transaction, data) -> data
            .setExternalId(null)
            .setExternalSecurityName(null)
            .setPasswordHash(password));
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void setExternalName(String externalName)
  {
    new Secure<>(this)
    {}
    .exec(() ->
    {
      executeDataManipulator((transaction, data) -> data.setExternalSecurityName(externalName));
    });
  }

  @Override
  @PermissionCheck("SESSION ((MATCHES THIS AND OWNS UserReadOwnName PERMISSION) OR OWNS UserReadName PERMISSION OR OWNS UserReadName@SYSTEM PERMISSION) AND ((MATCHES THIS AND OWNS UserReadOwnFullName PERMISSION) OR OWNS UserReadFullName PERMISSION OR OWNS UserReadFullName@SYSTEM PERMISSION)")
  public String getDisplayName()
  {
    // The permission expression requires read rights for both the name and the full name, because
    // either one may be returned.
    return new Secure<String>(this){}.exec(() ->
    {
      String fullName = getData().getFullName();
      // Falls back to the user name when the full name is blank.
      return StringUtils.isBlank(fullName) ? getName() : fullName;
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnName PERMISSION) OR OWNS UserReadName PERMISSION OR OWNS UserReadName@SYSTEM PERMISSION")
  public String getMemberName()
  {
    // Derives the member name from the stored user name through SecurityMember.toUserMemberName.
    return new Secure<String>(this){}.exec(() -> SecurityMember.toUserMemberName(getData().getName()));
  }

  @Override
  public boolean isMember(IUserToken userToken)
  {
    // A null token is never a member; otherwise the token decides whether it can act as this user.
    if ((userToken != null) && userToken.canActAsUser(this))
    {
      return true;
    }
    return false;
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
    // Returns substitute records in which this user is the substitute, found through the
    // substitute-user column. getSubstitutes instead lists the records this user created.
    return new Secure<List<IUserSubstitute>>(this){}.exec(() -> tx().executeAndGet(tx ->
    {
      var service = securityManager.getUserSubstitutePersistencyService();
      var handles = service.readAll(tx, DbUserSubstituteData.COLUMN_SUBSTITUTE_USER_SECURITY_MEMBER_ID.getName(), securityMemberId);
      return new PersistentClientObjectList<>(UserSubstitute.factory(securityManager), handles);
    }));
  }

  @Override
  public List<IUserSubstitute> getActiveSubstitutions()
  {
    // Builds on getSubstitutions and keeps only the entries whose isActive returns true.
    return getSubstitutions().stream().filter(IUserSubstitute::isActive).collect(Collectors.toList());
  }

  public String getPasswordHash()
  {
    return getData().getPasswordHash();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnExternalSecurityName PERMISSION) OR OWNS UserReadExternalSecurityName PERMISSION OR OWNS UserReadExternalSecurityName@SYSTEM PERMISSION")
  public String getExternalName()
  {
    return new Secure<String>(this){}.exec(() -> getData().getExternalSecurityName());
  }

  @Override
  public SecurityContext getSecurityContext()
  {
    // Looks up the security context by the stored security system id, under Sudo.get.
    return Sudo.get(() -> securityManager.securityContexts().get(getData().getSecuritySystemId()));
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // The transaction argument is ignored.
    return getSecurityContext();
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction tx, ISession session, String attributeName)
  {
    if (attributeName == null)
    {
      // without an attribute the session user must be this user
      return this.equals(session.getSessionUser());
    }
    else
    {
      // Any non-null attribute name is rejected.
      throw new IllegalArgumentException("Illegal value '" + attributeName + "' for argument attributeName");
    }
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnPropertyNames PERMISSION) OR OWNS UserReadPropertyNames PERMISSION OR OWNS UserReadPropertyNames@SYSTEM PERMISSION")
  public List<String> getAllPropertyNames()
  {
    return new Secure<List<String>>(this){}.exec(() -> tx().executeAndGet(tx ->
    {
      var propertyNames = new ArrayList<String>();
      // Reads every property row stored under this user's member id and collects their names in
      // the order readAll returns them.
      List<IPersistentObjectHandle<UserPropertyData>> properties = propertyPersistencyService.readAll(tx, securityMemberId);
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
    return new Secure<String>(this){}.exec(() -> tx().executeAndGet(tx ->
    {
      // Looks up the property by member id and name; a missing property yields null rather than an
      // exception.
      IPersistentObjectHandle<UserPropertyData> handle = propertyPersistencyService.read(tx, securityMemberId, COLUMN_PROPERTY_NAME, name);
      if (handle == null)
      {
        return null;
      }
      return handle.getObject(tx).getPropertyValue();
    }));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserRemoveOwnProperty PERMISSION) OR OWNS UserRemoveProperty PERMISSION OR OWNS UserRemoveProperty@SYSTEM PERMISSION")
  public String removeProperty(String name)
  {
    return new Secure<String>(this){}.exec(() -> tx().executeAndGet(tx ->
    {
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
    }));
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnProperty PERMISSION) OR OWNS UserSetProperty PERMISSION OR OWNS UserSetProperty@SYSTEM PERMISSION")
  public void setProperty(String name, String value)
  {
    new Secure<>(this)
    {}
    .exec(() ->
    {
      tx().execute(tx ->
      {
        IPersistentObjectHandle<UserPropertyData> handle = propertyPersistencyService.read(tx, securityMemberId, COLUMN_PROPERTY_NAME, name);
        // Creates the row with the next key when the name is new, and otherwise writes the
        // existing row back with the new value.
        if (handle == null)
        {
          var data = new UserPropertyData(propertyPersistencyService.getNextKey(tx), securityMemberId, name, value);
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
    // Asks the identity configuration of this user's security context whether the property name is
    // mapped.
    return getSecurityContext().config().identity().userPropertyMapping().isMapped(name);
  }

  @Override
  public ILocationService locations()
  {
    // Creates a new location service on every call.
    return new UserLocationService(securityManager, this);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Any IUser with the same security member id is equal, including other instances and
    // implementations; hashCode uses the same single field, so the two stay consistent.
    if (obj instanceof IUser other)
    {
      return securityMemberId.equals(other.getSecurityMemberId());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(securityMemberId).toHashCode();
  }

  @Override
  public void disable()
  {
    // The user's sessions are cleaned up with the reason "USER-DISABLED" before the stored state
    // is changed.
    getSecurityContext().sessions().cleanupUser(this, "USER-DISABLED");
    executeDataManipulator((transaction, data) ->
    {
      // The security member is disabled inside the same manipulator that sets the DISABLED state.
      getSecurityMember().setEnabled(false);
      return data.setState(UserState.DISABLED);
    });
  }

  @Override
  public boolean isEnabled()
  {
    // Only ENABLED counts as enabled; every other state returns false.
    if (getData().getState() == UserState.ENABLED)
    {
      return true;
    }
    return false;
  }

  @Override
  public void enable()
  {
    tx().execute(trans ->
    {
      // The license check runs inside the same transaction before any change, so the state update
      // below is not reached if the check throws.
      LicenseCounter.checkLicense(trans, getSecurityContext(), getName(), getEMailAddress(), getExternalId());
      // Uses the overload that takes a transaction, so the state change joins the license check's
      // transaction.
      executeDataManipulator(trans, (transaction, data) ->
      {
        getSecurityMember().setEnabled(true);
        return data.setState(UserState.ENABLED);
      });
    });
  }

  public SecuritySystem getSecuritySystem()
  {
    var id = getData().getSecuritySystemId();
    // orElseThrow throws NoSuchElementException when no security system matches the stored id.
    return securityManager.securitySystems().findById(id).orElseThrow();
  }
  
  @Override
  public boolean isTestUser()
  {
    // Test users exist only in DEMO engine mode.
    if(!EngineMode.is(EngineMode.DEMO))
    {
      return false;
    }
    
    // The user qualifies if the property "ivyTestUser" is exactly "true" or the name is
    // "Developer". getProperty runs under its own Secure wrapper.
    if(!Boolean.TRUE.toString().equals(getProperty("ivyTestUser")) 
            && !"Developer".equals(getName()))
    {
      return false; 
    }
    
    return true;
  }
  
  @Override
  public String toString()
  {
    // Calls getSecuritySystem, so toString throws when the security system cannot be found.
    return "User ["+getSecuritySystem().name()+"/"+getName()+ "]";
  }

  @Override
  public Logins logins()
  {
    // With no recorded login, the Logins object gets a null instant.
    var timestamp = getData().getLastLoginTimestamp();
    if (timestamp == null)
    {
      return new LoginsImpl(null);
    }
    return new LoginsImpl(timestamp.toInstant());
  }

  public void loggedIn(IPersistentTransaction tx, Date date)
  {
    // Records the login time inside the caller's transaction.
    executeDataManipulator(tx, (transaction, data) -> data.setLastLoginTimestamp(date));
  }

  @Override
  public boolean available()
  {
    // Availability is the same as isEnabled.
    return isEnabled();
  }
}
