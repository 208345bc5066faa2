/*
 * JAAS login module that checks a user name and password against the system security context and,
 * on commit, puts principals for that user and an optional configured identity into the subject.
 * initialize stores the subject, callback handler and the authorizedIdentity option. login runs
 * loginAsSystem through Sudo.call: it asks the handler for credentials, opens a temporary "JMX"
 * session to test them and always destroys it again. commit turns the remembered user name into an
 * IvyPrincipal, and abort or logout remove the added principals and reset the flags, so the usual
 * JAAS order initialize, login, commit or abort, then logout must be kept.
 */
package ch.veltavan.ivy.security.internal.jaas;

import ch.veltavan.api.API;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;
import java.util.Objects;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * This {@link LoginModule} uses the {@link ISecurityContext} of Ivy to allow users to login.
 * </p>
 */
@SuppressWarnings("rawtypes")
public class IvyAdministratorLoginModule implements LoginModule
{

  /**
   * Add this option to the configuration to set an authorized identity.
   */
  public static final String AUTHORIZED_IDENTITY_OPTION = "authorizedIdentity";

  private Subject subject;
  private CallbackHandler callbackHandler;
  private String username;
  /**
   * Set only by a successful credential check in login; commit and abort return false while it is
   * false.
   */
  private boolean succeeded = false;
  /**
   * Decides in abort whether only local state is reset or whether logout must also take principals
   * back out of the subject.
   */
  private boolean commitSucceeded = false;

  /**
   * Both principals are kept so logout can remove exactly what commit added; either may be null.
   */
  private Principal userPrincipal;
  private Principal authorizedIdentityPrincipal;

  /**
   * Null when the option is absent; commit then adds no second principal.
   */
  private String authorizedIdentity;

  /**
   * Initialize this {@link LoginModule}.
   */
  @Override
  public void initialize(Subject securitySubject, CallbackHandler callback, @SuppressWarnings("unchecked") Map sharedState, @SuppressWarnings("unchecked") Map options)
  {
    this.subject = securitySubject;
    this.callbackHandler = callback;
    // The option value is cast directly, so a non-String value fails here with a
    // ClassCastException.
    authorizedIdentity = (String)options.get(AUTHORIZED_IDENTITY_OPTION);
  }

  /**
   * Authenticate the subject by using Ivy {@link ISecurityContext}.
   */
  @Override
  public boolean login() throws LoginException
  {
    API.checkParameterNotNull(callbackHandler, "callbackHandler");
    try
    {
      return Sudo.call(this::loginAsSystem);
    }
    catch (FailedLoginException ex)
    {
      // Wrong credentials reach the caller unchanged as a normal JAAS failure.
      throw ex;
    }
    catch (Exception ex)
    {
      // Every other exception, including a LoginException from the callback handler, is wrapped in
      // an unchecked SecurityException.
      throw new SecurityException(ex);
    }
  }

  private boolean loginAsSystem() throws Exception, FailedLoginException
  {
    Callback[] callbacks = createCallbacks();

    // The handler must fill in both callbacks before the name and password are read from them.
    call(callbacks);
    ISecurityContext securityContext = ISecurityContextRepository.instance().getSystem();
    // The session exists only to test the credentials; no login state is kept in it.
    ISession session = securityContext.sessions().create("JMX");
    try
    {
      // Kept in the field because commit builds the user principal from it.
      username = getUserName(callbacks);
      String password = getPassword(callbacks);

      if (!session.loginSessionUser(username, password))
      {
        username = null;
        password = null;
        succeeded = false;
        throw new FailedLoginException("User name or password incorrect");
      }
      else
      {
        succeeded = true;
      }
    }
    finally
    {
      // Runs on success and on failure, so the temporary session never outlives this call.
      securityContext.sessions().destroy(session.getIdentifier(), "JMX");      
    }
    
    // Reached only after a successful check, since the failure branch throws.
    return true;
  }

  /**
   * Add a new {@link Principal} to the {@link Subject} along with an optional authorized identity.
   */
  @Override
  public boolean commit() throws LoginException
  {
    if (!succeeded)
    {
      return false;
    }

    userPrincipal = new IvyPrincipal(username);
    addPrincipalToSubject(userPrincipal);

    // Both null and "" skip the extra principal.
    if (StringUtils.isNotEmpty(authorizedIdentity))
    {
      authorizedIdentityPrincipal = new IvyPrincipal(authorizedIdentity);
      addPrincipalToSubject(authorizedIdentityPrincipal);
    }

    // The name now lives on in userPrincipal, so the field is cleared.
    username = null;
    commitSucceeded = true;
    return true;
  }

  /**
   * Abort the login attempt and reset the state of this {@link LoginModule}
   */
  @Override
  public boolean abort() throws LoginException
  {
    // False tells the login context that this module took no part in the attempt.
    if (!succeeded)
    {
      return false;
    }

    if (!commitSucceeded)
    {
      // succeeded, but commit didn't succeed
      succeeded = false;
      username = null;
      userPrincipal = null;
      authorizedIdentityPrincipal = null;
    }
    else
    {
      logout();
    }
    return true;
  }

  /**
   * Logout the user, remove the added {@link Principal} from the {@link Subject}.
   */
  @Override
  public boolean logout() throws LoginException
  {
    removePrincipalFromSubject(userPrincipal);
    removePrincipalFromSubject(authorizedIdentityPrincipal);

    succeeded = false;
    commitSucceeded = false;
    username = null;
    userPrincipal = null;
    authorizedIdentityPrincipal = null;
    return true;
  }
  
  /**
   * Tolerates null so logout also works when commit never ran or added no authorized identity.
   */
  private void removePrincipalFromSubject(Principal principal)
  {
    if (principal == null)
    {
      return;
    }
    // Removal matches by IvyPrincipal.equals, so any principal with the same name is removed, not
    // only this instance.
    subject.getPrincipals().remove(principal);
  }

  private void addPrincipalToSubject(Principal principal)
  {
    // If the user name equals the authorized identity, the second principal is equal to the first
    // and is not added again.
    if (subject.getPrincipals().contains(principal))
    {
      return;
    }

    subject.getPrincipals().add(principal);
  }

  private String getPassword(Callback[] callbacks)
  {
    // Index 1 holds the PasswordCallback because createCallbacks puts it there.
    PasswordCallback passwordCallback = (PasswordCallback)callbacks[1];
    char[] tmpPassword = passwordCallback.getPassword();
    if (tmpPassword == null)
    {
      // treat a NULL password as an empty password
      tmpPassword = new char[0];
    }
    // The password is copied into a String first, because clearPassword then wipes the handler's
    // character array.
    String password = new String(tmpPassword);
    passwordCallback.clearPassword();
    return password;
  }

  private String getUserName(Callback[] callbacks)
  {
    // Returns whatever the handler set, which may be null.
    return ((NameCallback)callbacks[0]).getName();
  }

  private void call(Callback[] callbacks) throws LoginException
  {
    try
    {
      this.callbackHandler.handle(callbacks);
    }
    catch (IOException | UnsupportedCallbackException ex)
    {
      // Only the message of the handler failure is carried into the LoginException.
      throw new LoginException(ex.getMessage()); // NOSONAR
    }
  }

  private Callback[] createCallbacks()
  {
    Callback[] callbacks = new Callback[2];
    callbacks[0] = new NameCallback("user name: ");
    // echoOn false asks the handler not to show the typed password.
    callbacks[1] = new PasswordCallback("password: ", false);
    return callbacks;
  }

  /**
   * The {@link Principal} as added to {@link Subject} by {@link IvyAdministratorLoginModule}.
   */
  public static class IvyPrincipal implements Principal
  {
    private final String username;

    /**
     * Create new {@link IvyPrincipal} for given user
     * 
     * @param username
     */
    public IvyPrincipal(String username)
    {
      this.username = username;
    }

    @Override
    public String getName()
    {
      return username;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == this)
      {
        return true;
      }
      if (obj instanceof IvyPrincipal)
      {
        return Objects.equals(username, ((IvyPrincipal)obj).username);
      }
      return false;
    }

    @Override
    public int hashCode()
    {
      // Built from the same field as equals, so equal principals share a hash code.
      return new HashCodeBuilder().append(username).toHashCode();
    }
    
    @Override
    public String toString()
    {
      return username;
    }
  }
}
