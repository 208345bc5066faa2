package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.IExternalSecuritySystem;
import ch.veltavan.ivy.security.IExternalSecuritySystemProvider;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityConfigurationListener;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserEMailNotificationSettings;
import ch.veltavan.ivy.security.internal.jndi.dircontext.AttributeCachedDirContextAccess;
import ch.veltavan.ivy.security.internal.jndi.dircontext.IDirContextAccess;
import ch.veltavan.ivy.security.internal.jndi.dircontext.LazyBindingDirContextAccess;
import ch.veltavan.ivy.security.restricted.EMailNotificationSettingsFactory;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem;
import ch.veltavan.ivy.security.synch.SynchronizationListener;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.naming.JndiProvider;
import ch.veltavan.naming.JndiUtil;
import ch.veltavan.naming.LdapTraceToLogger;
import ch.veltavan.security.Password;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Implements the {@link IExternalSecuritySystem} interface on top of a JNDI directory.
 */
abstract public class JndiSecuritySystem implements IExternalSecuritySystem, ISecurityConfigurationListener
{
  final static Logger LOGGER = Logger.getPackageLogger(JndiSecuritySystem.class);
  
  /**
   * Holds at most one attribute caching context per thread. It is set and removed only by
   * executeWithCachedContext, and execute picks it up when present.
   */
  private static ThreadLocal<AttributeCachedDirContextAccess> cachedDirContextAccess =
      new ThreadLocal<AttributeCachedDirContextAccess>();

  private IExternalSecuritySystemProvider provider;
  private IInternalSecuritySystem internalSecuritySystem;
  private Map<String, IProperty> configurationProperties = new HashMap<String, IProperty>();
  private JndiUserSynchronizerJob synchronizer;
  private JndiProvider jndiProvider;

  /**
   * Construct new JndiSecuritySystem instance.
   * @param _provider The provider of this external security system.  Must not be null.
   * @param _internalSecuritySystem the internal security system. Must not be null.
   * @param _jndiProvider the jndi provider to acces jndi resources. Must not be null.
   */
  public JndiSecuritySystem(IExternalSecuritySystemProvider _provider,
      IInternalSecuritySystem _internalSecuritySystem, JndiProvider _jndiProvider)
  {
    assert _provider != null : "Parameter _provider must not be null";
    assert _internalSecuritySystem != null : "Parameter _internalSecuritySystem must not be null";
    assert _jndiProvider != null : "Parameter _jndiProvider must not be null";

    provider = _provider;
    jndiProvider = _jndiProvider;
    internalSecuritySystem = _internalSecuritySystem;
  }

  /**
   * Gets jndi configuration
   * @return jndi config
   */
  public JndiConfig getJndiConfig()
  {
    return execute( (transaction) -> {return getJndiConfig(transaction);} );
  }
  
  /**
   * Gets jndi configuration
   * @return jndi config
   */
  JndiConfig getJndiConfig(IPersistentTransaction transaction) throws PersistencyException
  {
    // Stored and read under the same key that initJndiConfig writes.
    JndiConfig config = internalSecuritySystem.getNamingAndDirectoryConfiguration(transaction, "__JndiAuthenticationAndAuthorization");
    if(LOGGER.isDebugEnabled()){
      // When debug logging is on, LDAP tracing is attached to every configuration returned.
      config.setLdapTraceOutput(new LdapTraceToLogger(LOGGER));
    }
    return config;
  }

  /**
   * Creates a User for the internal SecuritSystem out of a SearchResult from the external SecuritySystem.
   * @param transaction the transaction to read values. Must not be null.
   * @param jndiName jndi name of the user
   * @param userName name of the user 
   * @param searchResult jndi attributes of the user
   * @param statistic statistic object. Can be null.
   * @return new internal user
   */
  JndiUser importUser(IPersistentTransaction transaction, Name jndiName, String userName, SearchResult searchResult, UserUpdateStatistic statistic)
          throws NamingException, PersistencyException
  {
    // The full name defaults to an empty string, while email address and language stay null when
    // they are not configured or not present.
    JndiUser jndiUser = null;
    String fullUserName = "";
    Locale eMailLanguage = null;
    String eMailAddress = null;
    
    Attributes attributes = searchResult.getAttributes();
    
    // The duplicate check uses the name as passed in. When a user name attribute is configured,
    // the user is created with that attribute's value instead.
    if(isUserNameAlreadyUsed(transaction, userName))
    {
      LOGGER.warn("Could not import user {0} from {1} on {2}", new Object[]{userName, getSecuritySystemName(), getSecurityServer()});
      return null;
    }
    
    String attributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserNameJndiAttribute");
    if(isValidJndiAttributeName(attributeName))
      userName = JndiUtil.getAttributeValue(attributes, attributeName);
    
    attributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserEMailJndiAttribute");
    if(isValidJndiAttributeName(attributeName))
      eMailAddress = JndiUtil.getAttributeValue(attributes, attributeName);
    
    attributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserFullNameJndiAttribute");
    if(isValidJndiAttributeName(attributeName))
    {
      String attributeValue = JndiUtil.getAttributeValue(attributes, attributeName);
      if(attributeValue != null)
      {
        fullUserName = attributeValue;
      }
    }
    
    attributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserLanguageJndiAttribute");
    if(isValidJndiAttributeName(attributeName))
    {
      String attributeValue = JndiUtil.getAttributeValue(attributes, attributeName);
      if(attributeValue != null)
      {
        eMailLanguage = JndiLocaleUtil.getLocale(attributeValue);
      }
    }
  
    //create new user
    IUser internalUser = internalSecuritySystem.createInternalUser(transaction, userName, fullUserName, "", 
        eMailLanguage, eMailAddress,
        EMailNotificationSettingsFactory.createUserDefaultSettings(), 
        jndiName.toString());
    
    jndiUser = toJndiUser(internalUser);
    
    if(statistic != null)
      statistic.increaseUserAdded();
  
    updateUserProperties(transaction, internalUser, attributes);
    
    return jndiUser;
  }

  /**
   * writes all properties from a jndi user to a iUser.
   * @param transaction the transaction which is used to determines the properties to read from jndi.
   * @param internalUser internal user which will be written
   * @param attributes attributes of external JNDI user
   * @return did field changed
   * @throws PersistencyException
   * @throws NamingException
   */
  boolean updateUserProperties(IPersistentTransaction transaction, IUser internalUser, Attributes attributes) throws PersistencyException, NamingException
  {
    // Each stored property JndiAAA.UsrAttr.<prop> maps the user property <prop> to the directory
    // attribute named as its value. For example, JndiAAA.UsrAttr.phone with value telephoneNumber
    // fills the property phone.
    boolean updated = false;
    Iterator<String> iBeProperties = internalSecuritySystem.getConfigurationPropertyNames(transaction).iterator();
    while(iBeProperties.hasNext())
    {
      String name = iBeProperties.next();
      if(name.startsWith("JndiAAA.UsrAttr."))
      {
        String propertyName = name.substring("JndiAAA.UsrAttr.".length(), name.length());
        
        String attributeName = getConfigurationPropertyValue(transaction, name);
        if(JndiUtil.isValidJndiAttributeName(attributeName))
        {
          String attributeValue = JndiUtil.getAttributeValue(attributes, attributeName);
          // A property is written only when the value differs and is removed when the attribute is
          // absent. The result is true only if something changed. A mapping with an invalid
          // attribute name leaves the property untouched.
          if(attributeValue != null &&
              (!attributeValue.equals(internalUser.getProperty(propertyName))))
          {
            internalUser.setProperty(propertyName, attributeValue);
            updated = true;
          }
          else if(attributeValue == null && internalUser.getProperty(propertyName) != null)
          {
            internalUser.removeProperty(propertyName);
            updated = true;
          }
        }
      }
    }
    
    return updated;
  }

  @Override
  public void start(IPersistentTransaction transaction) throws Exception
  {
    assert transaction != null : "Parameter transaction must not be null";

    //init configuration properties
    initConfigurationProperties(transaction);

    //init jndi config
    initJndiConfig(transaction);

    //start synchronization job after jndi config is initialized
    synchronizer = new JndiUserSynchronizerJob(this, internalSecuritySystem);
    synchronizer.start();
    
    // Registered last, so a configuration change never reaches a synchronizer that does not exist
    // yet.
    internalSecuritySystem.addSecurityConfigurationListener(this);
  }

  /**
   * Initialize jndi configuration. Do it only this does not already exists.
   */
  private void initJndiConfig(IPersistentTransaction transaction) throws PersistencyException
  {
    // A configuration that is already stored is kept. Defaults are written only when none exists
    // yet.
    if (internalSecuritySystem.getNamingAndDirectoryConfiguration(transaction, "__JndiAuthenticationAndAuthorization") == null)
    {
      internalSecuritySystem.setNamingAndDirectoryConfiguration(transaction,
              "__JndiAuthenticationAndAuthorization",
              new JndiConfig(jndiProvider,
                             this.getConfigurationProperty("JndiAAA.ServerHostName").getDefaultValue(),
                             this.getConfigurationProperty("JndiAAA.ServerPort").getIntDefaultValue(),
                             this.getConfigurationProperty("JndiAAA.AuthenticationKind").getDefaultValue(),
                             this.getConfigurationProperty("JndiAAA.UserName").getDefaultValue(),
                             this.getConfigurationProperty("JndiAAA.Password").getDefaultValue(),
                             this.getConfigurationProperty("JndiAAA.UseSSL").getBooleanDefaultValue(),
                             this.getConfigurationProperty("JndiAAA.UseLdapConnectionPool").getBooleanDefaultValue(),
                             this.getConfigurationProperty("JndiAAA.DefaultContext").getDefaultValue()));
    }
  }
  
  private void initConfigurationProperties(IPersistentTransaction transaction) throws PersistencyException
  {
    // Cleared so that every start rebuilds the set. Stored JndiAAA.UsrAttr. and JndiAAA.AddEnv.
    // properties are added afterwards in the loop below.
    configurationProperties.clear();
    
    //add the other security system properties
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.EveryBodyUserGroupName",
                    "", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.PageSize",
                    "500", UserInterfaceFormat.NUMBER, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAuthenticationAndAuthorization.UpdateTime",
                    "0", UserInterfaceFormat.DAYTIME, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.JndiUserFilter",
                    "(&(objectClass=user)(!(objectClass=computer)))", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.UserEMailJndiAttribute",
                    "mail", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.UserFullNameJndiAttribute",
                    "displayName", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.UserGroupMemberOfJndiAttribute",
                    "memberOf", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.UserGroupMembersJndiAttribute",
                    "member", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.UserLanguageJndiAttribute",
                    "", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.UserMemberOfJndiAttribute",
                    "memberOf", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.UseUserMemberOfForUserRoleMembership",
                    "true", UserInterfaceFormat.YES_NO, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.UserNameJndiAttribute",
                    "sAMAccountName", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.UserPasswordJndiAttribute",
                    "", UserInterfaceFormat.STRING, internalSecuritySystem));
    
    //add naming and directory properties
    addConfigurationProperty(
            new JndiSecuritySystemServerHostNameProperty("JndiAAA.ServerHostName",
                    "", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemAuthenticationKindProperty("JndiAAA.AuthenticationKind",
                    "simple", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemServerPortProperty("JndiAAA.ServerPort",
                    "-1", UserInterfaceFormat.NUMBER, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemUseSslProperty("JndiAAA.UseSSL", "false",
            		UserInterfaceFormat.YES_NO, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemUseLdapConnnectionPoolProperty("JndiAAA.UseLdapConnectionPool",
                    "true", UserInterfaceFormat.YES_NO, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemDefaultContextProperty("JndiAAA.DefaultContext",
                    "", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemUserNameProperty("JndiAAA.UserName",
                    "", UserInterfaceFormat.STRING, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemPasswordProperty("JndiAAA.Password", "",
                    UserInterfaceFormat.PASSWORD, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAuthenticationAndAuthorization.UpdateTime",
                    "0", UserInterfaceFormat.DAYTIME, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.AllowWritingToJndiSecuritySystem",
                    "false", UserInterfaceFormat.YES_NO, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.TraverseNestedGroups",
        			"true", UserInterfaceFormat.YES_NO, internalSecuritySystem));
    addConfigurationProperty(
            new JndiSecuritySystemProperty("JndiAAA.AddEnv.java.naming.ldap.derefAliases",
        			"always", UserInterfaceFormat.STRING, internalSecuritySystem));

    //add user mapping properties
    Iterator<String> iBeProperties = internalSecuritySystem.getConfigurationPropertyNames(transaction).iterator();
    while(iBeProperties.hasNext())
    {
      String nextName = iBeProperties.next();
      if(nextName.startsWith("JndiAAA.UsrAttr."))
      {
        // Stored mapping properties are registered with an empty default and a reference to this
        // system.
        addConfigurationProperty(
                new JndiSecuritySystemUserProperty(nextName, "", UserInterfaceFormat.STRING, internalSecuritySystem, this));
      }
      if(nextName.startsWith("JndiAAA.AddEnv."))
      {
        addConfigurationProperty(
                new JndiSecuritySystemUserProperty(nextName, "", UserInterfaceFormat.STRING, internalSecuritySystem, this));
      }
    }
  }

  /**
   * adds a configuration to the internal list of properties
   * @param property created configuration property
   */
  void addConfigurationProperty(JndiProperty property)
  {
    // Hook for subclasses to adjust a property's default before it is registered. A later property
    // with the same name replaces the earlier map entry.
    modifyConfigurationPropertyDefaultValue(property);
    configurationProperties.put(property.getName(), property);
  }
  
  /**
   * modify default value if necessary
   * @param property property to modify
   */
  protected void modifyConfigurationPropertyDefaultValue(JndiProperty property)
  {
    //nothing to do
  }
  
  /**
   * @see ch.veltavan.ivy.security.IExternalSecuritySystem#stop(ch.veltavan.ivy.persistence.IPersistentTransaction)
   */
  @Override
  public void stop(IPersistentTransaction transaction)
  {
    // The listener is removed before the synchronizer is stopped, so configurationPropertyChanged
    // is not called on a stopped job. The null check lets stop run even when start did not.
    internalSecuritySystem.removeSecurityConfigurationListener(this);
    if(synchronizer != null)
    {
      synchronizer.stop();
      synchronizer = null;
    }
  }

  /**
   * Get top level role of jndi security system.
   * 
   * @param transaction the transaction used to create the returned object. Must not be null.
   * @return top level role.
   * @throws PersistencyException thrown if top level role could not be loaded
   */
  @Override
  public IRole getTopLevelRole(IPersistentTransaction transaction) throws PersistencyException
  {
    IRole role = internalSecuritySystem.getInternalTopLevelRole(transaction);
    return toJndiRole(role);
  }

  @Override
  public IRole findRole(IPersistentTransaction transaction, String roleName) throws PersistencyException
  {
    IRole role = internalSecuritySystem.findInternalRole(transaction, roleName);
    return toJndiRole(role);
  }

  @Override
  public IRole findRole(IPersistentTransaction transaction, long roleId) throws PersistencyException
  {
    IRole role = internalSecuritySystem.findInternalRole(transaction, roleId);
    return toJndiRole(role);
  }

  @Override
  public List<IRole> getRoles(IPersistentTransaction transaction) throws PersistencyException
  {
    List<IRole> roles = internalSecuritySystem.getInternalRoles(transaction);
    return toJndiRoles(roles);
  }

  @Override
  public IUser createUser(IPersistentTransaction transaction, String userName, String fullUserName, String password,
                          Locale eMailLanguage, String eMailAddress, IUserEMailNotificationSettings notificationSettings,
                          String externalSecuritySystemName) throws PersistencyException
  {
    // The only user that can be created is SYSTEM, compared using the provider's case rule. It is
    // stored with SYSTEM as its external security system. If the user already exists, the result
    // is null.
    if (!isEqualUserName(userName, "SYSTEM"))
    {
      throw new UnsupportedOperationException("Not allowed to create user on " + getSecuritySystemName());
    }
    if (findUser(transaction, userName) == null)
    {
      externalSecuritySystemName = "SYSTEM";
      return internalSecuritySystem.createInternalUser(transaction, userName, fullUserName, password, eMailLanguage, eMailAddress,
                                                       notificationSettings, externalSecuritySystemName);
    }
      
    return null;
  }

  /**
   * @return the security system name
   */
  String getSecuritySystemName()
  {
    return provider.getProviderName();
  }

  /**
   * Gets the synchronisation job for getting information from the external systems
   * @return The job instance.
   */
  JndiUserSynchronizerJob getSynchronizerJob()
  {
    return synchronizer;
  }

  /**
   * Get the server name.
   * @param transaction transaction used to create JNDI connection
   * @return the server name
   * @throws PersistencyException 
   */
  String getSecurityServer(IPersistentTransaction transaction) throws PersistencyException
  {
    return getJndiConfig(transaction).getServerName();
  }

  @Override
  public void deleteUser(IPersistentTransaction transaction, String userName) throws PersistencyException
  {
    throw new UnsupportedOperationException("Not allowed to delete user on " + getSecuritySystemName());
  }

  /**
   * Finds a user in internal Security System by name
   * @param userName name of the user to search, can be a jndi name
   * @see #synchronizeUser(IPersistentTransaction, String)
   * @return the user with name userName. Null if user does not exist.
   * @throws PersistencyException 
   */
  @Override
  public JndiUser findUser(IPersistentTransaction transaction, String userName) throws PersistencyException
  {
    // A blank name returns null without a directory query. Otherwise local users come first, and
    // only an unknown name triggers an import from the directory.
    if(StringUtils.isBlank(userName))
      return null;
    
    //1. try to find user by name
    JndiUser user = findJndiUser(transaction, userName);
    if(user != null)
      return user;

    //2. if not found create this user from external Security
    try
    {
      return synchronizeUser(transaction, userName);
    }
    catch(NamingException ex)
    {
      return null;
    }
  }

  /**
   * find user without synchronize user first
   * @param transaction
   * @param userName
   * @return
   * @throws PersistencyException
   */
  @Override
  public JndiUser findUserWithoutLookup(IPersistentTransaction transaction, String userName) throws PersistencyException
  {
    // Unlike findUser, this never contacts the directory.
    if (StringUtils.isBlank(userName))
    {
      return null;
    }
    return findJndiUser(transaction, userName);
  }

  JndiUser findJndiUser(IPersistentTransaction transaction, String userName) throws PersistencyException
  {
    IUser internalUser = internalSecuritySystem.findInternalUser(transaction, userName);
    return toJndiUser(internalUser);
  }

  @Override
  public IUser findUser(IPersistentTransaction transaction, long userId) throws PersistencyException
  {
    IUser internalUser = internalSecuritySystem.findInternalUser(transaction, userId);
    return toJndiUser(internalUser);
  }

  @Override
  public List<IUser> getUsers(IPersistentTransaction transaction) throws PersistencyException
  {
    List<IUser> internalUsers = internalSecuritySystem.getInternalUsers(transaction);
    return toJndiUsers(internalUsers);
  }

  protected <E> E execute(IPersistentTransaction transaction, IJndiExecutable<E> executable) throws NamingException
  {
    long time = System.nanoTime();
    boolean closeContextAtEnd = false;
    // A context bound to this thread by executeWithCachedContext is reused, so nested directory
    // calls share one connection and one attribute cache. Only a context opened here is closed
    // here; the bound one belongs to the call that bound it.
    IDirContextAccess context = cachedDirContextAccess.get();
    if (context == null)
    {
      closeContextAtEnd = true;
      context = new LazyBindingDirContextAccess(getJndiConfig(transaction), this);
    }
    try
    {
      return executable.execute(context);
    }
    finally
    {
      if (closeContextAtEnd)
      {
        context.close();
      }
      // Runs in the finally block, so the elapsed nanoseconds are logged even when the operation
      // throws.
      LOGGER.debug("Execution of JNDI operation lasts {0} [ns]", new Object[]{System.nanoTime() - time});
    }
  }

  /**
   * Executes the given callable with a thread bound, attribute caching directory context.
   * The context is closed at the end if it was opened by this call.
   */
  public <E> E executeWithCachedContext(Callable<E> executable)
  {
    boolean closeContextAtEnd = false;
    AttributeCachedDirContextAccess context = cachedDirContextAccess.get();
    // Only the outermost call on a thread creates and binds the context. Nested calls run inside
    // the outer one's context and leave it open.
    if (context == null)
    {
      closeContextAtEnd = true;
      context = new AttributeCachedDirContextAccess(getJndiConfig(), this);
      cachedDirContextAccess.set(context);
    }
    try
    {
      return executable.call();
    }
    catch (Exception ex)
    {
      // Every exception from the callable, checked or not, leaves this method wrapped in a
      // PersistencyException.
      throw new PersistencyException(ex);
    }
    finally
    {
      if (closeContextAtEnd)
      {
        // The context is unbound before it is closed, so this thread never keeps a closed context
        // that a later execute would reuse.
        cachedDirContextAccess.remove();
        try
        {
          context.close();
        }
        catch (NamingException ex)
        {
          throw new PersistencyException(ex);
        }
      }
    }
  }

  @Override
  public IUser authenticateUser(IPersistentTransaction transaction, String userName, Password password) throws PersistencyException, AuthenticationException
  {
    // An empty or blank password is rejected before any bind. LDAP servers may accept a simple
    // bind with an empty password as an unauthenticated bind, which would let such a login
    // through.
    if (password.getClearTextPassword().trim().length() == 0)
    {
      throw new AuthenticationException("A password must be provided");
    }
    
    try
    {
      // The user is read from the directory and created or updated locally before the bind, so a
      // user who logs in for the first time is imported here.
      JndiUser jndiUser = synchronizeUser(transaction, userName);
      
      
      
      if (jndiUser == null)
      {
        throw new AuthenticationException("User not found");
      }

      // The user's credentials are set on a clone rather than on the configuration object itself.
      JndiConfig userJndiConfig = (JndiConfig) getJndiConfig(transaction).clone();

      // The bind name is the user's external security name, which importUser sets to the user's
      // directory name.
      userJndiConfig.setUserName(getExternalSecurityName(jndiUser));
      userJndiConfig.setPassword(password.getClearTextPassword());
      // Opening the context with the user's credentials is the whole password check. Nothing is
      // read, and the context is closed at once.
      DirContext context = JndiUtil.openDirContext(userJndiConfig);
      JndiUtil.closeQuietly(context);

      return jndiUser;
    }
    catch (javax.naming.AuthenticationException ex)
    {
      throw new AuthenticationException(ex);
    }
    catch (NamingException ex)
    {
      throw new AuthenticationException(ex);
    }
  }

  @ExecuteAsSystem
  private String getExternalSecurityName(IUser internalUser) throws PersistencyException
  {
    return internalUser.getExternalSecurityName();
  }

  /**
   * Use the memberOf attribute in user naming and directory reference to get all role ids
   * of inherited roles and roles mapped directly to the user
   * @param transaction
   * @return
   */
  boolean useUserMemberOfForRoleMemberShip(IPersistentTransaction transaction)
  {
    // memberOf lookup is used only when the flag is set and a memberOf attribute is configured.
    // Otherwise each mapped role's group is checked for the user.
    if (getConfigurationPropertyBooleanValue(transaction, "JndiAAA.UseUserMemberOfForUserRoleMembership") &&
            StringUtils.isNotEmpty(getConfigurationPropertyValue(transaction, "JndiAAA.UserMemberOfJndiAttribute"))
            )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * A stored value wins, even an empty string. Only a missing value falls back to the registered
   * default. An unregistered name with no stored value gives null.
   */
  String getConfigurationPropertyValue(IPersistentTransaction transaction, String name) throws PersistencyException
  {
    String value = internalSecuritySystem.getConfigurationPropertyValue(transaction, name);
    if (value == null)
    {
      IProperty property = configurationProperties.get(name);
      if(property != null)
        return property.getDefaultValue();
    }
    return value;
  }
  
  boolean getConfigurationPropertyBooleanValue(IPersistentTransaction transaction, String name) throws PersistencyException
  {
    String value = getConfigurationPropertyValue(transaction, name);
    // BooleanUtils accepts forms such as true, yes, on and y. Any other value falls back to the
    // registered boolean default.
    Boolean booleanValue = BooleanUtils.toBooleanObject(value);
    if (booleanValue != null)
    {
      return booleanValue.booleanValue();
    }
    else
    {
      return getConfigurationProperty(name).getBooleanDefaultValue();
    }
  }

  public long getConfigurationPropertyLongValue(IPersistentTransaction transaction, String name)
          throws PersistencyException
  {
    String value = getConfigurationPropertyValue(transaction, name);
    // Null gives 0. A non-numeric value, including an empty string, throws NumberFormatException.
    if (value != null)
    {
      return Long.parseLong(value);
    }
    return 0;
  }
  
  public void setConfigurationPropertyLongValue(IPersistentTransaction transaction, String name, long value) throws PersistencyException
  {
    String stringValue = Long.toString(value);
    setConfigurationPropertyValue(transaction, name, stringValue);
  }

  void setConfigurationPropertyValue(IPersistentTransaction transaction, String name, String value) throws PersistencyException
  {
    internalSecuritySystem.setConfigurationPropertyValue(transaction, name, value);
  }
  
  public boolean isMappedToJndiAttribute(IPersistentTransaction transaction, String name) throws PersistencyException
  {
    String attributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UsrAttr."+name);
    if(attributeName != null && attributeName.length() > 0)
      return true;
    
    return false;
  }
  
  /**
   * Checks whether the given name is a valid jndi attribute name.
   * @param attributeName
   * @return
   */
  boolean isValidJndiAttributeName(String attributeName)
  {
    return JndiUtil.isValidJndiAttributeName(attributeName);
  }
  
  /**
   * Get list of all matching roles which the user list (memberOf attribute)
   * @param transaction the transaction used to read from jndi. Must not be null.
   * @param user user
   * @return list of roles. Never null.
   * @throws PersistencyException
   */
  List<IRole> getJndiRolesOfJndiUser(IPersistentTransaction transaction, JndiUser user) throws PersistencyException
  {
    try
    {
      final Name userJndiName = user.getJndiName();
      // A user without a directory name gets no roles, and the directory is not queried.
      if (userJndiName == null)
      { //jndi name of user does not exists anymore in jndi system.
        return Collections.emptyList();
      }

      List<IRole> jndiRoles = execute(transaction, new IJndiExecutable<List<IRole>>()
      {
        @Override
        public List<IRole> execute(IDirContextAccess context) throws NamingException, PersistencyException
        {
          List<IRole> roles = new ArrayList<IRole>();

          if (useUserMemberOfForRoleMemberShip(transaction))
          {
            addJndiRolesOfJndiUser(transaction, context, userJndiName, roles);
          }
          else
          {
            addRolesMappedToUser(transaction, context, userJndiName, roles);
          }

          // Roles linked to organisational entries are added in both modes, after the group roles.
          addRolesMappedToOrganisationUnits(transaction, userJndiName, roles);

          // The returned list is read-only.
          return Collections.unmodifiableList(roles);
        }
      });
      return jndiRoles;
    }
    catch (NamingException ex)
    {
      throw new PersistencyException(ex);
    }
  }

  /**
   * read the mapped roles of the internal security system.
   * We check if the user is a member of this role. The role is added to the list
   * of roles if the user is a member of the mapped role group
   * @param transaction
   * @param context
   * @param userJndiName
   * @param roles
   * @throws PersistencyException
   * @throws NamingException
   */
  protected void addRolesMappedToUser(IPersistentTransaction transaction, IDirContextAccess context, Name userJndiName, List<IRole> roles) throws PersistencyException, NamingException
  {
    // One membership check per internal role, so the number of directory lookups grows with the
    // number of mapped roles.
    List<IRole> internalRoles = internalSecuritySystem.getInternalRoles(transaction);
    for(IRole internalRole : internalRoles)
    {
      JndiRole jndiRole = toJndiRole(internalRole);
      if(isMemberOfJndiRole(transaction, jndiRole, context, userJndiName))
        roles.add(jndiRole);
    }
  }

  public boolean isMemberOfJndiRole(IPersistentTransaction transaction, JndiRole jndiRole, IDirContextAccess context, Name userJndiName) throws PersistencyException, NamingException
  {
    // Roles without an external security name are not mapped to the directory and are never
    // granted this way.
    if (!hasExternalSecurityName(jndiRole))
    {
      return false;
    }
    Name roleName = jndiRole.getJndiName();
    JndiGroupMemberTraverser traverser = new JndiGroupMemberTraverser(transaction, this, context);
    return traverser.isUserMemberOfGroup(roleName, userJndiName);
  }

  List<IRole> getMappedRolesOfUser(JndiUser jndiUser)
  {
    // Taken from the roles already stored for the user; the directory is not queried.
    List<IRole> roles = jndiUser.getInternalDelegationUser().getRoles().stream()
        .filter(role -> hasExternalSecurityName(role))
        .map(role -> toJndiRole(role))
        .collect(Collectors.toList());
    return roles;
  }

  private void addJndiRolesOfJndiUser(IPersistentTransaction transaction, IDirContextAccess context, Name referenceName, List<IRole> roles) throws NamingException, PersistencyException
  {
    String memberOfAttribute = getConfigurationPropertyValue(transaction, "JndiAAA.UserMemberOfJndiAttribute");
    
    if(!isValidJndiAttributeName(memberOfAttribute))
      return;
    
    NamingEnumeration<?> ne = null;
    try
    {
      Attribute attribute = context.readJndiAttribute(referenceName, memberOfAttribute);
      if(attribute != null)
      {
        JndiGroupMemberTraverser memberTraverser = new JndiGroupMemberTraverser(transaction,this, context);

        ne = attribute.getAll();
        while(ne.hasMoreElements())
        {
          // Values that do not parse to a name are skipped. Roles reached through several groups
          // are added only once.
          Name groupName = (Name)JndiNamingUtil.parseJndiName((String)ne.nextElement());

          if(groupName != null)
          {
            Set<IRole> groupRoles = memberTraverser.getRolesOfGroup(groupName);
            Iterator<IRole> iRole = groupRoles.iterator();
            while(iRole.hasNext())
            {
              IRole role = iRole.next();
              if(!roles.contains(role))
                roles.add(role);
            }
          }
        }
      }
    }
    finally
    {
      JndiUtil.close(ne);
    }
  }

  private void addRolesMappedToOrganisationUnits(IPersistentTransaction transaction, Name userName, List<IRole> roles)
  {
    List<IRole> internalRoles = internalSecuritySystem.getInternalRoles(transaction);
    for(IRole internalRole : internalRoles)
    {
      try
      {
        // A role is linked to a structural node when it has an external name and its entry has no
        // group members attribute. A user receives the role when the user's directory name lies
        // below that entry, e.g. cn=Ann,ou=Sales,dc=ex,dc=com lies below ou=Sales,dc=ex,dc=com.
        if (isLinkedToStructuralNode(internalRole, transaction) &&
            userName.startsWith(JndiNamingUtil.parseJndiName(internalRole.getExternalSecurityName())))
        {
          roles.add(toJndiRole(internalRole));
        }
      }
      catch (NamingException ex)
      {
        // An external name that cannot be parsed aborts the whole role lookup.
        throw new IllegalStateException("Could not create JndiName for: " + internalRole.getExternalSecurityName(), ex);
      }
    }
  }

  public Attribute readJndiAttribute(DirContext context, Name referenceName, String attributeName) throws NamingException
  {
    // Only the one attribute is requested. The result is null when the entry does not have it.
    Attributes attributes = context.getAttributes(referenceName, new String[]{attributeName});
    return attributes.get(attributeName);
  }

  JndiUser findJndiUser(IPersistentTransaction transaction, Name jndiName) throws PersistencyException
  {
    // Matches on the stored external security name. If several users match, the first one is
    // returned.
    List<IUser> internalUsers = internalSecuritySystem.findInternalUsers(transaction, jndiName.toString());
    if(internalUsers.size() == 0)
      return null;
    
    return toJndiUser(internalUsers.get(0));
  }
  
  List<IRole> getJndiRolesForANamingAndDirectoryUserGroup(IPersistentTransaction transaction, Name userGroupName) throws PersistencyException
  {
    List<IRole> internalRoles = internalSecuritySystem.findInternalRoles(transaction, userGroupName.toString());
    return toJndiRoles(internalRoles);
  }

  /**
   * methode checks the properties defining the search context to search for users
   * @param transaction
   * @param userName
   * @return
   * @throws PersistencyException
   * @throws NamingException
   */
  protected Name getSearchContextForUserImport(IPersistentTransaction transaction, String userName) throws PersistencyException, NamingException
  {
    // Without a user name attribute, the user name is turned into a directory name below the
    // default context and becomes the search base. With one, the default context itself is the
    // base.
    LdapName searchContext = getDefaultContextName(transaction);
    
    //1. check property that user name is stored in special jndi attribute
    String userNameAttributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserNameJndiAttribute");
    if(isValidJndiAttributeName(userNameAttributeName))
      return searchContext;
    
    //2. default handling. Parse user name to jndi name and put it to the search context.
    return JndiNamingUtil.buildUserNamingAndDirectoryReferenceName(userName, searchContext);
  }
  
  /**
   * Tries to import a user from external Security system.
   * @param userName Name of the user to import (or a User jndi name)
   * @return the imported user or null, if the user can not be imported
   * @throws NamingException 
   */
  synchronized JndiUser synchronizeUser(final IPersistentTransaction transaction, final String userName) throws PersistencyException, NamingException
  {
    // Serialised on this instance, so two threads cannot import users at the same time. Search
    // base, filter and scope are built from the same UserNameJndiAttribute setting and must stay
    // consistent with one another.
    final Name searchContext = getSearchContextForUserImport(transaction, userName);
    final String userFilter = getUserFilterForUserImport(transaction, userName);
    
    final SearchControls searchControl = new SearchControls();
    searchControl.setSearchScope(getSearchScopeForUserImport(transaction));
    searchControl.setReturningAttributes(getQueryAttributesForUserImport(transaction));

    //search the user in the external system
    return executeWithCachedContext(new Callable<JndiUser>()
    {
      @Override
      public JndiUser call() throws NamingException
      {
        return JndiSecuritySystem.this.execute(transaction, new IJndiExecutable<JndiUser>()
        {
          @Override
          public JndiUser execute(IDirContextAccess context) throws NamingException, PersistencyException
          {
            NamingEnumeration<SearchResult> ne = context.search(searchContext, userFilter, searchControl);            
            try
            {
              // No match gives null. When several entries match, only the first is used.
              if (!ne.hasMoreElements())
              { //did not find any user
                return null;
              }
              SearchResult result = ne.nextElement();
              return synchronizer.updateOrCreateUser(transaction, result, Collections.emptyList());
            }
            finally
            {
              JndiUtil.close(ne);
            }
          }
        });
      }
    });
  }

  /**
   * Checks if user is member of usergroup to import (if name is not null).
   * The other way to import users is to lookup the user name in a specified jndi name attribute.
   * @param transaction the transaction to read values. Must not be null.
   * @param context the connection to read information. Must not be null.
   * @param userNamingAndDirectoryReferenceName user name or jndi reference name
   * @return true if check result is ok
   * @throws NamingException
   * @throws PersistencyException
   */
  boolean checkIfUserIsMemberOfUserGroupToImport(IPersistentTransaction transaction, IDirContextAccess context, Name userNamingAndDirectoryReferenceName) throws NamingException, PersistencyException
  {
    // When the configured group yields no name, every user qualifies.
    Name userGroupToImportName = JndiNamingUtil.parseJndiName(getConfigurationPropertyValue(transaction, "JndiAAA.EveryBodyUserGroupName"));
    if(userGroupToImportName == null)
      return true;
    
    //2. read the memberOf attribute of the user
    String memberOfAttribute = getConfigurationPropertyValue(transaction, "JndiAAA.UserMemberOfJndiAttribute");
    NamingEnumeration<?> ne = null;
    try
    {
      //we evaluate the jndi attribute of the user (member of all directly connected groups) and check them
      Attribute attribute = context.readJndiAttribute(userNamingAndDirectoryReferenceName, memberOfAttribute);
      if(attribute != null)
      {
        //loop over all directly connected groups to check if directly equal to the UserGroupToImport
        ne = attribute.getAll();
        // All direct groups are compared first, and nested traversal runs only when none matches.
        // A user without the memberOf attribute does not qualify.
        List<Name> groupsToCheck = new ArrayList<Name>();
        while(ne.hasMoreElements())
        {
          //parse group name to jndi name
          Name groupName = (Name)JndiNamingUtil.parseJndiName((String)ne.nextElement());
          
          if(userGroupToImportName.equals(groupName))
          { //compare to group to import (simple compare between name and memberOf attribute)
            return true;
          }
          if(groupName != null)
            groupsToCheck.add(groupName);
        }
        
        //loop over all groups
        JndiGroupMemberTraverser traverser = new JndiGroupMemberTraverser(transaction, this, context);
        Iterator<Name> iGroup = groupsToCheck.iterator();
        while(iGroup.hasNext())
        {
          Name groupName = iGroup.next();

          if(traverser.isGroupMemberOfNestedGroups(groupName, userGroupToImportName))
          { //compare to group to import (nested compare between name and memberOf attribute
            return true;
          }
        }
      }
      
      return false;
    }
    finally
    {
      JndiUtil.close(ne);
    }
  }
  
  
  /**
   * checks if the user is defined by jndi name or by name
   * @param transaction
   * @return constant definition from javax.naming.directory.SearchControls
   * @throws PersistencyException
   */
  private int getSearchScopeForUserImport(IPersistentTransaction transaction) throws PersistencyException
  {
    //1. property used to search user file by name
    String userNameAttributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserNameJndiAttribute");
    // The three user import helpers agree on one rule. With a user name attribute, the whole tree
    // below the default context is searched. Without one, the user name is itself a directory
    // name, and only that entry is read.
    if(isValidJndiAttributeName(userNameAttributeName))
      return SearchControls.SUBTREE_SCOPE; //name is not a jndi name. 
    
    return SearchControls.OBJECT_SCOPE; //name is a jndi name. Sync only this object
  }
  
  /**
   * define the filter to search the jndi user
   * @param transaction
   * @param userName
   * @return
   * @throws PersistencyException
   */
  private String getUserFilterForUserImport(IPersistentTransaction transaction, String userName) throws PersistencyException 
  {
    // Example: with the default user filter, attribute sAMAccountName and user name jdoe, the
    // result is (&(&(objectClass=user)(!(objectClass=computer)))(sAMAccountName=jdoe)).
    StringBuffer userFilter = new StringBuffer(200);
    
    //1. property used to search user file by name
    String userNameAttributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserNameJndiAttribute");
    if(isValidJndiAttributeName(userNameAttributeName))
    {
      userFilter.append("(&");
      
      //add default user filter
      String userClassFilter = getConfigurationPropertyValue(transaction, "JndiAAA.JndiUserFilter").trim();
      // A configured filter without outer parentheses is wrapped, e.g. objectClass=person becomes
      // (objectClass=person), so the AND expression stays well formed.
      if(!userClassFilter.startsWith("("))
        userFilter.append('(');
      
      userFilter.append(userClassFilter);
      
      if(!userClassFilter.endsWith(")"))
        userFilter.append(')');

      userFilter.append('(');
      userFilter.append(userNameAttributeName);
      userFilter.append('=');
      // The user name is escaped, so characters such as * or ( in it are matched literally instead
      // of changing the filter.
      userFilter.append(JndiUtil.escapeFilterAttributeValue(userName));
      userFilter.append("))");
      
      return userFilter.toString();
    }
    // Without a user name attribute, the configured filter is applied as is to the single object
    // named by the user's directory name.
    return getConfigurationPropertyValue(transaction, "JndiAAA.JndiUserFilter");
  }
  
  /**
   * Internal check if userName is already used by a user in internal Security System.
   * @param transaction the transaction used to search user. Must not be null.
   * @param userName name or jndi name of the user
   */
  protected boolean isUserNameAlreadyUsed(IPersistentTransaction transaction, String userName) throws PersistencyException
  {
    if(internalSecuritySystem.findInternalUser(transaction, userName) != null)
      return true;
    
    return false;
  }
  
  protected boolean isEqualUserName(String userName1, String userName2)
  {
    if (provider.isUserNameCaseSensitive())
    {
      return userName1.equals(userName2);
    }
    else
    {
      return userName1.equalsIgnoreCase(userName2);
    }
  }
  
  /**
   * get the user name of an jndi reference
   * @param jndiReferenceName
   * @return
   */
  String extractUserName(IPersistentTransaction transaction, Name jndiReferenceName, SearchResult searchResult) throws NamingException, PersistencyException
  {
    String userNameAttributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserNameJndiAttribute");
    String userName;
    // The user name is built from the RDN values, from index size-1 down to 0, joined with a dot.
    // For an LdapName that is left to right, e.g. cn=jdoe,ou=Sales,dc=ex,dc=com gives
    // jdoe.Sales.ex.com.
    if(!isValidJndiAttributeName(userNameAttributeName))
    { //name is a jndi name of the user
      userName = "";
      int pos = jndiReferenceName.size()-1;
      while(pos >= 0)
      {
    	  String rdn = jndiReferenceName.get(pos);
        int index = rdn.indexOf('=');
        if(index >= 0)
        {
          if(userName.length() > 0)
            userName+='.';
          userName+=rdn.substring(index+1, rdn.length());
        }
        pos--;
      }
    } 
    else 
    { //user name is in a user name attribute
      userName = JndiUtil.getAttributeValue(searchResult.getAttributes(), 
          userNameAttributeName);
      // A missing or blank name attribute makes the entry unusable, so a NamingException is thrown
      // instead of importing a user without a name.
      if(userName == null || userName.trim().length() == 0)
      {
        throw new NamingException("Could not read attribute "+userNameAttributeName + " to get user name of user "+jndiReferenceName);
      }
    }
    
    return userName;
  }
  
  /**
   * Every attribute that importUser and updateUserProperties read has to be requested here.
   * Attributes left out come back absent, and updateUserProperties would then remove the mapped
   * user properties. Invalid or empty attribute names are skipped.
   */
  String[] getQueryAttributesForUserImport(IPersistentTransaction transaction) throws PersistencyException 
  {
    List<String> attributes = new ArrayList<String>();
    
    String attributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserNameJndiAttribute");
    if(isValidJndiAttributeName(attributeName))
      attributes.add(attributeName);
    
    attributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserFullNameJndiAttribute");
    if(isValidJndiAttributeName(attributeName))
    	attributes.add(attributeName);
    
    attributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserEMailJndiAttribute");
    if(isValidJndiAttributeName(attributeName))
      attributes.add(attributeName);
    
    attributeName = getConfigurationPropertyValue(transaction, "JndiAAA.UserLanguageJndiAttribute");
    if(isValidJndiAttributeName(attributeName))
      attributes.add(attributeName);
    
    Iterator<String> iBeProperties = internalSecuritySystem.getConfigurationPropertyNames(transaction).iterator();
    while(iBeProperties.hasNext())
    {
      String nextName = iBeProperties.next();
      if(nextName.startsWith("JndiAAA.UsrAttr."))
      {
        attributeName = getConfigurationPropertyValue(transaction, nextName);
        if(isValidJndiAttributeName(attributeName))
          attributes.add(attributeName);
      }
    }
    
    return (String[])attributes.toArray(new String[attributes.size()]);
  }
  
  @Override
  public IProperty getConfigurationProperty(String propertyName)
  {
    // An unregistered JndiAAA.UsrAttr. or JndiAAA.AddEnv. name gets a new property object that is
    // not added to the map. Any other unknown name gives null.
    IProperty property = configurationProperties.get(propertyName);
    if(property != null)
      return property;

    if(propertyName.startsWith("JndiAAA.UsrAttr."))
    {
      return new JndiSecuritySystemUserProperty(propertyName, "", UserInterfaceFormat.STRING, internalSecuritySystem, this);
    }

    if(propertyName.startsWith("JndiAAA.AddEnv."))
    {
      return new JndiSecuritySystemUserProperty(propertyName, "", UserInterfaceFormat.STRING, internalSecuritySystem, this);
    }

    return null;
  }
  
  @Override
  public List<IProperty> getConfigurationProperties()
  {
    // A new list is returned, so callers cannot change the registered properties.
    return new ArrayList<IProperty>(configurationProperties.values());
  }

  public <E> E execute(ITransactionExecutable<E> executable) throws PersistencyException
  {
    return internalSecuritySystem.execute(executable);
  }

  public void executeWithoutResult(ITransactionExecutableWithoutResult executable)
  {
    internalSecuritySystem.executeWithoutResult(executable);
  }

  /**
   * get the server name.
   * @return the server name
   * @throws PersistencyException
   */
  String getSecurityServer() throws PersistencyException
  {
    return execute( (transaction) -> {return getSecurityServer(transaction);});
  }

  /**
   * get the default context as LDAP Name object.
   * @param transaction the transcation which will be used to instantiate the returned LdapName object. Must not be null.
   * @return the ldap name
   * @throws NamingException if ldap name is not valid
   * @throws PersistencyException 
   */
  LdapName getDefaultContextName(IPersistentTransaction transaction) throws NamingException, PersistencyException
  {
    return getJndiConfig(transaction).getDefaultContextName();
  }

  /**
   * get integer property value.
   * @param transaction the transaction which is used to get property from
   * @param name the property to read
   * @return
   * @throws PersistencyException
   */
  public int getConfigurationPropertyIntValue(IPersistentTransaction transaction, String name)
          throws PersistencyException
  {
    String value = getConfigurationPropertyValue(transaction, name);
    // Same rule as the long variant: null gives 0, anything non-numeric throws
    // NumberFormatException.
    if (value == null)
    {
      return 0;
    }
    return Integer.parseInt(value);
  }

  @Override
  public IExternalSecuritySystemProvider getExternalSecuritySystemProvider()
  {
    return provider;
  }

  /**
   * Trigger synchronization.
   */
  @Override
  public void triggerSynchronization()
  {
    triggerSynchronization(null);
  }
  @Override
  public void triggerSynchronization(SynchronizationListener listener)
  {
    // Only valid between start and stop, while the synchronizer exists.
    synchronizer.triggerSynchronization(listener);
  }

  @Override
  public boolean isSynchronizationRunning()
  {
    return synchronizer.isSynchronizationRunning();
  }

  @Override
  public void configurationPropertyChanged(String name)
  {
    // Only a change of the update time is passed to the synchronizer. Other properties are read
    // again on each use.
    if("JndiAuthenticationAndAuthorization.UpdateTime".equals(name))
      synchronizer.executionTimeChanged();
  }

  /**
   * nothing to do since JNDI Security System does not directly use the NamingAndDirectoryConfiguration
   */
  @Override
  public void namingAndDirectoryConfigurationChanged(String name)
  {
    // nothing to do because Jndi security system first read the configuration
    // through method getJndiConfig() and not in a constructor.
  }

  void removeConfigurationProperty(JndiSecuritySystemUserProperty property)
  {
    configurationProperties.remove(property.getName());
  }
  
  /**
   * @param transaction
   * @return list of all users but not the SYSTEM user
   * @throws PersistencyException
   */
  public List<IUser> getUsersWithoutSystem(IPersistentTransaction transaction) throws PersistencyException
  {
    List<IUser> users = getUsers(transaction);
    // SYSTEM is looked up through findUser, which may query the directory when the user is not
    // stored locally.
    IUser systemUser = findUser(transaction, "SYSTEM");
    users.remove(systemUser);
    return users;
  }

  static boolean hasExternalSecurityName(IRole role) throws PersistencyException
  {
    // A blank external security name means the role is not mapped to the directory.
    return StringUtils.isNotBlank(role.getExternalSecurityName());
  }

  private boolean isLinkedToStructuralNode(IRole role, IPersistentTransaction transaction)
  {
    if (!hasExternalSecurityName(role))
    {
      return false;
    }
    return !hasGroupMembersAttribute(role, transaction);
  }

  private boolean hasGroupMembersAttribute(final IRole role, final IPersistentTransaction transaction)
  {
    try
    {
      // Presence of the members attribute on the role's entry marks the entry as a group. Each
      // call costs one directory read.
      String groupMembersAttribute = getConfigurationPropertyValue(transaction, "JndiAAA.UserGroupMembersJndiAttribute");
      return execute(transaction, new IJndiExecutable<Boolean>(){
        @Override
        public Boolean execute(IDirContextAccess context) throws NamingException, PersistencyException
        {
          Name jndiName = JndiNamingUtil.parseJndiName(role.getExternalSecurityName());
          Attribute attribute = context.readJndiAttribute(jndiName, groupMembersAttribute);
          if(attribute != null)
            return true;
          return false;
        }});
    }
    catch (NamingException ex)
    {
      throw new IllegalStateException("Could not parse jndi name: " + role.getExternalSecurityName(), ex);
    }
  }

  ISession getCurrentSession()
  {
    return internalSecuritySystem.getCurrentSession();
  }


  List<IRole> toJndiRoles(List<IRole> roles)
  {
    return roles.stream().map(role -> toJndiRole(role)).collect(Collectors.toList());
  }


  JndiRole toJndiRole(IRole role)
  {
    // Null maps to null. Each call creates a new wrapper.
    if (role != null)
    {
      return new JndiRole(role, this);
    }
    return null;
  }


  List<IUser> toJndiUsers(List<IUser> users)
  {
    return users.stream().map(user -> toJndiUser(user)).collect(Collectors.toList());
  }


  JndiUser toJndiUser(IUser user)
  {
    if (user != null)
    {
      return new JndiUser(user, this);
    }
    return null;
  }
}
