/*
 * Adapts one user to a JNDI-backed security system, splitting work between a delegate user and the
 * JNDI directory. Most reads, and the absence, substitute, notification and dialog-context calls,
 * go straight to the delegate user. Writes of properties, password, e-mail address, e-mail
 * language, full name and roles each run as a transaction through the security system and a
 * JndiSecuritySystemWriter. Every such transaction passes through execute, which resynchronizes
 * the user once by name and retries when a NameNotFoundException appears anywhere in the failure's
 * cause chain. A user built without a delegate answers name, display name, member name, external
 * name and toString from the two strings given at construction.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.security.EMailNotificationKind;
import ch.veltavan.ivy.security.IRichDialogUserContext;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserAbsence;
import ch.veltavan.ivy.security.IUserEMailNotificationSettings;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.SecurityUtil;
import ch.veltavan.ivy.security.internal.TemporaryUserToken;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Pair;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * User of a JNDI security system. Most data is delegated to the internal user;
 * password, properties, e-mail settings, full name and roles are written to the JNDI directory.
 */
 @SuppressWarnings("nls")
public class JndiUser implements IUser, IAuthorisableWithAttribute {

  /**
   * Shared by all instances; execute logs a successful resynchronization at info level and
   * updateExternalName logs a failed one as an error.
   */
  private static final Logger LOGGER = Logger.getClassLogger(JndiUser.class);
  /**
   * Null when the name-only constructor is used; getName, getDisplayName, getMemberName,
   * getExternalSecurityName and toString check for that and fall back to the stored strings, while
   * the other delegating methods call it directly.
   */
  private final IUser internalDelegationUser;
  private JndiSecuritySystem jndiSecuritySystem;
  /**
   * For a delegate-backed user this starts as null and is set by getJndiName to the external name
   * it last parsed, so it acts as the key of the jndiName cache.
   */
  private String externalSecurityName;
  private String userName;
  /**
   * Parsed form of externalSecurityName, filled lazily by getJndiName and replaced whenever the
   * external name it was parsed from differs from the current one.
   */
  private Name jndiName;

  /**
   * The stored external and user names start null because every lookup prefers the delegate;
   * getJndiName later copies the delegate's external name into the field.
   */
  public JndiUser(IUser _internalDelegationUser, JndiSecuritySystem _jndiAuthenticationAndAuthorization) {
    internalDelegationUser = _internalDelegationUser;
    jndiSecuritySystem = _jndiAuthenticationAndAuthorization;
    externalSecurityName = null;
    userName = null;
  }

  /**
   * Builds a user known only by name and external security name, with no delegate; these two
   * strings are then the only source for its name-based getters.
   */
  public JndiUser(String _userName, String _externalSecurityName,
          JndiSecuritySystem _jndiAuthenticationAndAuthorization) {
    internalDelegationUser = null;
    jndiSecuritySystem = _jndiAuthenticationAndAuthorization;
    externalSecurityName = _externalSecurityName;
    userName = _userName;
  }

  @Override
  public boolean isUser() {
    return true;
  }

  IUser getInternalDelegationUser() {
    return internalDelegationUser;
  }

  /**
   * @return the external security name
   */
  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnExternalSecurityName PERMISSION) OR OWNS UserReadExternalSecurityName PERMISSION OR OWNS UserReadExternalSecurityName@SYSTEM PERMISSION")
  public String getExternalSecurityName() throws PersistencyException {
    // The delegate wins when present, so a change made through setExternalSecurityName is seen
    // here at once and picked up by getJndiName.
    if (internalDelegationUser != null) {
      return internalDelegationUser.getExternalSecurityName();
    }
    return externalSecurityName;
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnProperty PERMISSION) OR OWNS UserSetProperty PERMISSION OR OWNS UserSetProperty@SYSTEM PERMISSION")
  public void setProperty(final String name, final String value) throws PersistencyException {
    // The value is written to the user's directory entry, not to the delegate, and a missing entry
    // triggers one resynchronization and retry through execute.
    executeWithoutResult(new ITransactionExecutableWithoutResult() {
      @Override
      public void execute(IPersistentTransaction transaction) throws Exception {
        getJndiWriter().setJndiUserAttribute(transaction, JndiUser.this, name, value);
      }
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnProperty PERMISSION) OR OWNS UserReadProperty PERMISSION OR OWNS UserReadProperty@SYSTEM PERMISSION")
  public String getProperty(String name) throws PersistencyException {
    // Reads back from the delegate rather than from the directory, unlike setProperty, which
    // writes to the directory.
    return internalDelegationUser.getProperty(name);
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserRemoveOwnProperty PERMISSION) OR OWNS UserRemoveProperty PERMISSION OR OWNS UserRemoveProperty@SYSTEM PERMISSION")
  public String removeProperty(final String name) throws PersistencyException {
    // Returns whatever the writer reports for the removed attribute, passed through execute so the
    // same retry on a missing entry applies.
    return execute(new ITransactionExecutable<String>() {
      @Override
      public String execute(IPersistentTransaction transaction) throws Exception {
        return getJndiWriter().removeJndiUserAttribute(transaction, JndiUser.this, name);
      }
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnProperty PERMISSION) OR OWNS UserReadProperty PERMISSION OR OWNS UserReadProperty@SYSTEM PERMISSION")
  public boolean isPropertyBacked(final String name) throws PersistencyException {
    // Answers only whether the security system maps this property name to a JNDI attribute; the
    // user's own entry is not read.
    return execute(new ITransactionExecutable<Boolean>() {
      @Override
      public Boolean execute(IPersistentTransaction transaction) throws Exception {
        return jndiSecuritySystem.isMappedToJndiAttribute(transaction, name);
      }
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnPropertyNames PERMISSION) OR OWNS UserReadPropertyNames PERMISSION OR OWNS UserReadPropertyNames@SYSTEM PERMISSION")
  public List<String> getAllPropertyNames() throws PersistencyException {
    return internalDelegationUser.getAllPropertyNames();
  }

  /**
   * Sets the password of the user in the JNDI directory.
   */
  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnPassword PERMISSION) OR OWNS UserSetPassword PERMISSION OR OWNS UserSetPassword@SYSTEM PERMISSION")
  public void setPassword(final String password) throws PersistencyException {
    // The password goes to the directory entry through the writer; nothing is handed to the
    // delegate.
    executeWithoutResult(new ITransactionExecutableWithoutResult() {
      @Override
      public void execute(IPersistentTransaction transaction) throws Exception {
        getJndiWriter().setJndiUserPassword(transaction, JndiUser.this, password);
      }
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnEMailAddress PERMISSION) OR OWNS UserReadEMailAddress PERMISSION OR OWNS UserReadEMailAddress@SYSTEM PERMISSION")
  public String getEMailAddress() throws PersistencyException {
    return internalDelegationUser.getEMailAddress();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnEMailAddress PERMISSION) OR OWNS UserSetEMailAddress PERMISSION OR OWNS UserSetEMailAddress@SYSTEM PERMISSION")
  public void setEMailAddress(final String eMailAddress) throws PersistencyException {
    // Like setProperty, the address is written to the directory through the writer inside a
    // retried transaction.
    executeWithoutResult(new ITransactionExecutableWithoutResult() {

      @Override
      public void execute(IPersistentTransaction transaction) throws Exception {
        getJndiWriter().setJndiUserEMailAddress(transaction, JndiUser.this, eMailAddress);
      }
    });
  }

  /**
   * Parses the JNDI name again if the external security name has changed since it was last parsed.
   */
  Name getJndiName() throws NamingException, PersistencyException {
    // The current name is compared with the one cached on the last parse, for example if the
    // delegate's external name changed from A to B, the flag is true, the field becomes B and B is
    // parsed; with a null jndiName the first call always parses.
    boolean externalNameModified = !Objects.equals(externalSecurityName, getExternalSecurityName());
    if (jndiName == null || externalNameModified) {
      externalSecurityName = getExternalSecurityName();
      jndiName = JndiNamingUtil.parseJndiName(externalSecurityName);
    }
    return jndiName;
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnAbsences PERMISSION) OR OWNS UserReadAbsences PERMISSION OR OWNS UserReadAbsences@SYSTEM PERMISSION")
  public List<IUserAbsence> getAbsences() throws PersistencyException {
    return internalDelegationUser.getAbsences();
  }

  @Override
  @PermissionCheck("NOTHING")
  public boolean isAbsent() throws PersistencyException {
    return internalDelegationUser.isAbsent();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnSubstitutes PERMISSION) OR OWNS UserReadSubstitutes PERMISSION OR OWNS UserReadSubstitutes@SYSTEM PERMISSION")
  public List<IUserSubstitute> getSubstitutes() throws PersistencyException {
    return internalDelegationUser.getSubstitutes();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnSubstitutions PERMISSION) OR OWNS UserReadSubstitutions PERMISSION OR OWNS UserReadSubstitutions@SYSTEM PERMISSION")
  public List<IUserSubstitute> getSubstitutions() throws PersistencyException {
    return internalDelegationUser.getSubstitutions();
  }

  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public EnumSet<EMailNotificationKind> getEMailNotificationKind() throws PersistencyException {
    // Kept only for the deprecated interface method; the delegate answers it.
    return internalDelegationUser.getEMailNotificationKind();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnEMailNotification PERMISSION) OR OWNS UserReadEMailNotification PERMISSION OR OWNS UserReadEMailNotification@SYSTEM PERMISSION")
  public IUserEMailNotificationSettings getEMailNotificationSettings() throws PersistencyException {
    return internalDelegationUser.getEMailNotificationSettings();
  }

  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public void setEMailNotificationKind(EnumSet<EMailNotificationKind> eMailNotificationKind) throws PersistencyException {
    // Unlike most setters here this writes to the delegate directly, with no directory transaction
    // and no retry.
    internalDelegationUser.setEMailNotificationKind(eMailNotificationKind);
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnEMailNotification PERMISSION) OR OWNS UserSetEMailNotification PERMISSION OR OWNS UserSetEMailNotification@SYSTEM PERMISSION")
  public void setEMailNotificationSettings(IUserEMailNotificationSettings settings) throws PersistencyException {
    // Notification settings are stored through the delegate only, not written to the directory.
    internalDelegationUser.setEMailNotificationSettings(settings);
  }

  @Override
  @PermissionCheck("SESSION OWNS UserAddRole PERMISSION OR OWNS UserAddRole@SYSTEM PERMISSION")
  public void addRole(final IRole role) throws PersistencyException {
    executeWithoutResult(new ITransactionExecutableWithoutResult() {
      @Override
      public void execute(IPersistentTransaction transaction) throws Exception {
        // The role must be a JndiRole, since the writer needs the JNDI form; the cast is done
        // inside the transaction, so a wrong type fails there.
        getJndiWriter().addJndiUserToJndiRole(transaction, JndiUser.this, (JndiRole) role);
      }
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnAbsence PERMISSION) OR OWNS UserCreateAbsence PERMISSION OR OWNS UserCreateAbsence@SYSTEM PERMISSION")
  public IUserAbsence createAbsence(Date startDateInclusive, Date stopDateInclusive, String description)
          throws PersistencyException {
    return internalDelegationUser.createAbsence(startDateInclusive, stopDateInclusive, description);
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnSubstitute PERMISSION) OR OWNS UserCreateSubstitute PERMISSION OR OWNS UserCreateSubstitute@SYSTEM PERMISSION")
  public IUserSubstitute createSubstitute(IUser mySubstitute, IRole forThisRole, String description) throws PersistencyException {
    return internalDelegationUser.createSubstitute(mySubstitute, forThisRole, description);
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserDeleteOwnAbsence PERMISSION) OR OWNS UserDeleteAbsence PERMISSION OR OWNS UserDeleteAbsence@SYSTEM PERMISSION")
  public void deleteAbsence(IUserAbsence absence) throws PersistencyException {
    internalDelegationUser.deleteAbsence(absence);
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserDeleteOwnSubstitute PERMISSION) OR OWNS UserDeleteSubstitute PERMISSION OR OWNS UserDeleteSubstitute@SYSTEM PERMISSION")
  public void deleteSubstitute(IUserSubstitute substitute) throws PersistencyException {
    internalDelegationUser.deleteSubstitute(substitute);
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnEMailLanguage PERMISSION) OR OWNS UserReadEMailLanguage PERMISSION OR OWNS UserReadEMailLanguage@SYSTEM PERMISSION")
  public Locale getEMailLanguage() throws PersistencyException {
    return internalDelegationUser.getEMailLanguage();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnFullName PERMISSION) OR OWNS UserReadFullName PERMISSION OR OWNS UserReadFullName@SYSTEM PERMISSION")
  public String getFullName() throws PersistencyException {
    return internalDelegationUser.getFullName();
  }

  @Override
  public long getId() {
    return internalDelegationUser.getId();
  }

  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public int getIdentifier() {
    // Narrows the long id to the legacy int form through the compatibility convertor.
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }

  @Override
  public String getName() throws PersistencyException {
    if (internalDelegationUser != null) {
      return internalDelegationUser.getName();
    }
    return userName;
  }

  @Override
  @PermissionCheck("NOTHING")
  public IUserToken getUserToken() throws PersistencyException {
    return execute(new ITransactionExecutable<IUserToken>() {

      @Override
      public IUserToken execute(IPersistentTransaction transaction) throws Exception {
        // The token is created for this wrapper, not for the delegate, and tied to the security
        // system's current session, inside a retried transaction.
        return TemporaryUserToken.createFor(JndiUser.this, jndiSecuritySystem.getCurrentSession());
      }
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS UserRemoveRole PERMISSION OR OWNS UserRemoveRole@SYSTEM PERMISSION")
  public void removeRole(final IRole role) throws PersistencyException {
    execute(new ITransactionExecutable<Void>() {

      @Override
      public Void execute(IPersistentTransaction transaction) throws Exception {
        // Only a role with a parent is removed in the directory; for a role whose parent is null
        // the call returns without writing anything.
        if (role.getParent() != null) {
          getJndiWriter().removeJndiUserFromJndiRole(transaction, JndiUser.this, (JndiRole) role);
        }
        return null;
      }
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnEMailLanguage PERMISSION) OR OWNS UserSetEMailLanguage PERMISSION OR OWNS UserSetEMailLanguage@SYSTEM PERMISSION")
  public void setEMailLanguage(final Locale eMailLanguage) throws PersistencyException {
    executeWithoutResult(new ITransactionExecutableWithoutResult() {
      @Override
      public void execute(IPersistentTransaction transaction) throws Exception {
        // The e-mail language is written to the directory entry, not to the delegate, while
        // getEMailLanguage reads from the delegate.
        getJndiWriter().setJndiUserEMailLanguage(transaction, JndiUser.this, eMailLanguage);
      }
    });
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void setExternalSecurityName(String externalSecurityName) throws PersistencyException {
    // Stored on the delegate; the next getJndiName call sees the new value through
    // getExternalSecurityName and reparses the JNDI name.
    internalDelegationUser.setExternalSecurityName(externalSecurityName);
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserSetOwnFullName PERMISSION) OR OWNS UserSetFullName PERMISSION OR OWNS UserSetFullName@SYSTEM PERMISSION")
  public void setFullName(final String fullUserName) throws PersistencyException {
    executeWithoutResult(new ITransactionExecutableWithoutResult() {
      @Override
      public void execute(IPersistentTransaction transaction) throws Exception {
        // The full name goes to the directory through the writer, while getFullName reads it back
        // from the delegate.
        getJndiWriter().setJndiUserFullName(transaction, JndiUser.this, fullUserName);
      }
    });
  }

  @Override
  public String getDisplayName() throws PersistencyException {
    if (internalDelegationUser != null) {
      return internalDelegationUser.getDisplayName();
    }
    return userName;
  }

  @Override
  public String getMemberName() throws PersistencyException {
    if (internalDelegationUser != null) {
      return internalDelegationUser.getMemberName();
    }
    // Without a delegate the member name is the user name with a leading hash, for example "u1"
    // becomes "#u1".
    return "#" + userName;
  }

  @Override
  public boolean isMember(IUserToken userToken, boolean useSessionRoles) throws PersistencyException {
    // A null token is never a member; otherwise the token alone decides, and useSessionRoles is
    // not consulted.
    if (userToken == null) {
      return false;
    }
    if (userToken.canActAsUser(this)) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    StringBuilder ret = new StringBuilder().append(this.getClass().getSimpleName());
    ret.append(" - ");
    // The delegate's own text is used when present, otherwise the stored user name, after the
    // simple class name and a dash.
    if (internalDelegationUser != null) {
      ret.append(internalDelegationUser.toString());
    } else {
      ret.append(userName);
    }
    return ret.toString();
  }

  @Override
  public boolean equals(Object obj) {
    // Equality and hashing both go through SecurityUtil, keeping the two consistent for use in
    // hash-based collections.
    return SecurityUtil.equals(this, obj);
  }

  @Override
  public int hashCode() {
    return SecurityUtil.hashCode(this);
  }

  @Override
  public ISecurityContext getSecurityContext() throws PersistencyException {
    return internalDelegationUser.getSecurityContext();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnRoles PERMISSION) OR OWNS UserReadRoles PERMISSION OR OWNS UserReadRoles@SYSTEM PERMISSION")
  public List<IRole> getAllRoles() throws PersistencyException {
    // Roles come from the delegate and are converted by the security system into their JNDI
    // counterparts before being returned.
    return jndiSecuritySystem.toJndiRoles(internalDelegationUser.getAllRoles());
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserReadOwnRoles PERMISSION) OR OWNS UserReadRoles PERMISSION OR OWNS UserReadRoles@SYSTEM PERMISSION")
  public List<IRole> getRoles() throws PersistencyException {
    // Same path as getAllRoles but starting from the delegate's getRoles list.
    List<IRole> roles = internalDelegationUser.getRoles();
    return jndiSecuritySystem.toJndiRoles(roles);
  }

  @Override
  public Pair<ISecurityContext, ISecurityDescriptor> getSecurityContextAndDescriptor(IPersistentTransaction transaction) throws PersistencyException {
    // Requires the delegate to also implement IAuthorisable; the permission context and descriptor
    // are taken from it.
    return ((IAuthorisable)internalDelegationUser).getSecurityContextAndDescriptor(transaction);
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction transaction, ISession session, String attributeName)
          throws PersistencyException {
    // Only a null attribute name is supported: it matches when the session's user equals this
    // user; any other name throws IllegalArgumentException.
    if (attributeName == null) {
      return this.equals(session.getSessionUser());
    }
    throw new IllegalArgumentException("Illegal value '" + attributeName + "' for argument attributeName");
  }

  @Override
  public IRichDialogUserContext createRichDialogUserContext(String componentName, String contextName, Anything anything)
          throws PersistencyException {
    // Rich dialog contexts are created, deleted and looked up entirely through the delegate.
    return internalDelegationUser.createRichDialogUserContext(componentName, contextName, anything);
  }

  @Override
  public void deleteRichDialogUserContext(IRichDialogUserContext configuration) throws PersistencyException {
    internalDelegationUser.deleteRichDialogUserContext(configuration);
  }

  @Override
  public IRichDialogUserContext getRichDialogUserContext(String componentName, String contextName)
          throws PersistencyException {
    return internalDelegationUser.getRichDialogUserContext(componentName, contextName);
  }

  @Override
  public ILocationService locations() {
    // Location data comes from the delegate without a transaction.
    return internalDelegationUser.locations();
  }

  /**
   * Executes the given action; if it fails because the user's JNDI entry was not found,
   * the user is synchronized with the directory and the action is retried once.
   */
  private <E> E execute(ITransactionExecutable<E> userExecutable) throws PersistencyException {
    // Example: the entry moved in the directory, so the first run throws a PersistencyException
    // whose cause chain holds a NameNotFoundException; the user is resynchronized by name and, if
    // that returns a user, the action runs once more and a second failure propagates. Any other
    // failure, or a resync returning null, rethrows the original exception.
    try {
      return jndiSecuritySystem.execute(userExecutable);
    } catch (PersistencyException ex) {
      if (wasNameNotFoundException(ex)) {
        // Read before synchronizing so the log message can show both the old and the new external
        // name.
        String oldExternalSecurityName = getExternalSecurityName();
        // Resynchronizes by the user's name, which stays valid even when the external name is
        // stale.
        JndiUser synchronizedUser = updateExternalName(getName());
        if (synchronizedUser != null) {
          LOGGER.info(
                  "User ''{0}'' not found with external security name ''{1}''. The user was moved to the new external security name ''{2}''. User updated successfully.",
                  new Object[] {getName(), oldExternalSecurityName, synchronizedUser.getExternalSecurityName()});
          return jndiSecuritySystem.execute(userExecutable);
        }
      }
      throw ex;
    }
  }

  /**
   * Wraps an action with no result in a Void-returning executable so it shares the retry logic in
   * execute.
   */
  private void executeWithoutResult(final ITransactionExecutableWithoutResult userExecutable) {
    execute(new ITransactionExecutable<Void>() {
      @Override
      public Void execute(IPersistentTransaction transaction) throws Exception {
        userExecutable.execute(transaction);
        return null;
      }
    });
  }

  /**
   * Walks the whole cause chain until it ends in null, so a NameNotFoundException wrapped several
   * levels deep, for example in a PersistencyException around another exception, still returns
   * true.
   */
  private boolean wasNameNotFoundException(Throwable ex) {
    Throwable cause = ex;
    while (cause != null) {
      if (cause instanceof NameNotFoundException) {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }

  /**
   * Runs the synchronization in its own transaction; a NamingException is logged and turned into
   * null, which makes execute rethrow the original failure.
   */
  private JndiUser updateExternalName(final String name) {
    return jndiSecuritySystem.execute(new ITransactionExecutable<JndiUser>() {
      @Override
      public JndiUser execute(IPersistentTransaction transaction) {
        try {
          return jndiSecuritySystem.synchronizeUser(transaction, name);
        } catch (NamingException namingException) {
          LOGGER.error("Could not synchronize user: " + name, namingException);
        }
        return null;
      }
    });
  }

  /**
   * A new writer bound to this user's security system is created on every call; callers use it
   * only within one transaction.
   */
  private JndiSecuritySystemWriter getJndiWriter() {
    return new JndiSecuritySystemWriter(jndiSecuritySystem);
  }
}
