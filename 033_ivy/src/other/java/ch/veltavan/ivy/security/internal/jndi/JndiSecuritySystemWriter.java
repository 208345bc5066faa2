package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.internal.jndi.dircontext.IDirContextAccess;
import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiUtil;

import java.util.Locale;
import java.util.Objects;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;

/**
 * Writes user and group data to the {@link JndiSecuritySystem}.
 *
 */
public class JndiSecuritySystemWriter 
{

  private static final Logger LOGGER = Logger.getPackageLogger(JndiSecuritySystemWriter.class);
  private JndiSecuritySystem jndiSecuritySystem;

  JndiSecuritySystemWriter(JndiSecuritySystem jndiSecuritySystem) 
  {
    this.jndiSecuritySystem = jndiSecuritySystem;
  }

  /**
   * Sets the user full name.
   * @param transaction context
   * @param user to edit
   * @param fullName to set
   * @throws PersistencyException
   */
  public void setJndiUserFullName(IPersistentTransaction transaction, final JndiUser user, final String fullName)
  throws PersistencyException
  {
    // Each setter keeps this order: the directory is written first, only when the configured
    // attribute name is valid, and the internal delegation user is updated last.
    final String fullNameAttr = getProperty(transaction, "JndiAAA.UserFullNameJndiAttribute");
    if (JndiUtil.isValidJndiAttributeName(fullNameAttr))
    {
      execute("set full name of user " + user.getName(), transaction, new IJndiExecutable<Object>()
      {
        @Override
        public Object execute(IDirContextAccess context)
        throws NamingException, PersistencyException 
        {
          context.writeJndiAttribute(user.getJndiName(), 
                                     fullNameAttr, 
                                     fullName);
          return null;
        }
      });
    }
    // Also reached when no attribute is mapped, so the internal copy always takes the new name; a
    // failed directory write throws before this line and leaves it unchanged.
    user.getInternalDelegationUser().setFullName(fullName);
  }

  /**
   * Sets the eMail address of the user.
   * @param user the user
   * @param eMailAddress the new user's eMail address
   * @throws PersistencyException if management context is not accessible
   */
  void setJndiUserEMailAddress(IPersistentTransaction transaction, final JndiUser user, String eMailAddress)
  throws PersistencyException 
  {
    final String mailAttribute = getProperty(transaction, "JndiAAA.UserEMailJndiAttribute");
    if (JndiUtil.isValidJndiAttributeName(mailAttribute))
    {
      execute("set mail address of user " + user.getName(), transaction, new IJndiExecutable<Object>()
      {
        @Override
        public Object execute(IDirContextAccess context)
        throws NamingException, PersistencyException 
        {
          context.writeJndiAttribute(user.getJndiName(), mailAttribute, eMailAddress);
          return null;
        }
      });
    }
    user.getInternalDelegationUser().setEMailAddress(eMailAddress);
  }

  /**
   * Sets the eMail language of the user.
   * @param user the user
   * @param mailLanguage the new user's eMail language
   * @throws PersistencyException if management context is not accessible
   */
  void setJndiUserEMailLanguage(IPersistentTransaction transaction, final JndiUser user, final Locale mailLanguage)
  throws PersistencyException 
  {
    final String langAttr = getProperty(transaction, "JndiAAA.UserLanguageJndiAttribute");
    if (JndiUtil.isValidJndiAttributeName(langAttr))
    {
      execute("set mail languageof user " + user.getName(), transaction, new IJndiExecutable<Object>()
      {
        @Override
        public Object execute(IDirContextAccess context)
        throws NamingException, PersistencyException 
        {
          // A null locale is written as an empty string.
          context.writeJndiAttribute(user.getJndiName(), 
                                     langAttr, 
                                     Objects.toString(mailLanguage, ""));
          return null;
        }
      });
    }
    user.getInternalDelegationUser().setEMailLanguage(mailLanguage);
  }

  /**
   * Stores an property of a user to the JNDI server. If the JNDI server has an property mapping defined
   * the attribute is stored there; in any case the property is set on the internal delegation user.
   * @param user the user to store his property
   * @param name the name of the property
   * @param value the value to set for this property
   * @throws PersistencyException if a JNDI error occur
   */
  void setJndiUserAttribute(IPersistentTransaction transaction,
          final JndiUser user,
          final String name,
          final String value) 
  throws PersistencyException 
  {
    // The key is built from the property name, e.g. "phone" looks up "JndiAAA.UsrAttr.phone";
    // without such a mapping only the internal user is changed.
    final String attributeName = getProperty(transaction, "JndiAAA.UsrAttr." + name);
    if (JndiUtil.isValidJndiAttributeName(attributeName))
    {
      execute("set user property " + name + " of user " + user.getName(), transaction, new IJndiExecutable<Object>()
      {
        @Override
        public Object execute(IDirContextAccess context) throws NamingException, PersistencyException
        {
          context.writeJndiAttribute(user.getJndiName(), attributeName, value);
          return null;
        }
      });
    }
    user.getInternalDelegationUser().setProperty(name, value);
  }

  /**
   * Removes an property of a user in the JNDI server.
   * @param user the user from where to remove the property
   * @param name the name of the property
   * @return the old value of this property
   * @throws PersistencyException if a JNDI error occur
   */
  String removeJndiUserAttribute(IPersistentTransaction transaction,
          final JndiUser user,
          final String name) 
  throws PersistencyException 
  {
    final String attributeName = getProperty(transaction, "JndiAAA.UsrAttr." + name);
    if (JndiUtil.isValidJndiAttributeName(attributeName))
    {
      execute("remove user property " + name + " from user " + user.getName(), transaction, new IJndiExecutable<String>()
      {
        @Override
        public String execute(IDirContextAccess context) throws NamingException, PersistencyException
        {
          // The current attribute is read so its values can be removed; an absent attribute leaves
          // the directory untouched instead of failing.
          Attribute attribute = context.readJndiAttribute(user.getJndiName(), attributeName);
          if (attribute != null)
          {
            context.modifyAttribute(user.getJndiName(), DirContext.REMOVE_ATTRIBUTE, attribute);
          }
          return null;
        }
      });
    }
    // The old value returned to the caller comes from the internal user, not from the directory.
    return user.getInternalDelegationUser().removeProperty(name);
  }

  /**
   * Set the password field in the JNDI server for the user
   * @throws PersistencyException if management context is not accessible
   */
  protected void setJndiUserPassword(IPersistentTransaction transaction, final JndiUser user, final String password) 
  throws PersistencyException 
  {
    // Unlike the other setters, no internal copy is kept; without a valid attribute mapping this
    // method changes nothing.
    final String passwordAttribute = getProperty(transaction, "JndiAAA.UserPasswordJndiAttribute");
    if (JndiUtil.isValidJndiAttributeName(passwordAttribute))
    {
      execute("set password of user " + user.getName(), transaction, new IJndiExecutable<Object>()
      {
        @Override
        public Object execute(IDirContextAccess context) throws NamingException, PersistencyException
        {
          context.writeJndiAttribute(user.getJndiName(), passwordAttribute, password);
          return null;
        }
      });
    }
  }

  /**
   * Adds the user to the privilege group role,
   * sets the user attribute memberOf to include the role
   * and adds the user to the role attribute member.
   * @throws PersistencyException if management context is not accessible
   */
  void addJndiUserToJndiRole(IPersistentTransaction transaction, final JndiUser user, final JndiRole role)
  throws PersistencyException 
  {
    // Roles without an external name are changed only in the delegation user's role list.
    if (JndiSecuritySystem.hasExternalSecurityName(role))
    {
      execute("add user " + user.getName() + " to user group " + role.getExternalSecurityName(), transaction, new IJndiExecutable<Object>()
      {
        @Override
        public Object execute(IDirContextAccess context)
        throws NamingException, PersistencyException
        {
          // Membership is recorded on both entries: the role's external name in the user's
          // memberOf attribute, then the user's external name in the role's member attribute.
          String attributeName = getProperty(transaction, "JndiAAA.UserMemberOfJndiAttribute");
          Attribute attribute = new BasicAttribute(attributeName);
          assert role.getExternalSecurityName() != null: "Role must have a reference to the naming and directory";
          attribute.add(role.getExternalSecurityName());
          context.modifyAttribute(user.getJndiName(), DirContext.ADD_ATTRIBUTE, attribute);

          attributeName = getProperty(transaction, "JndiAAA.UserGroupMembersJndiAttribute");
          attribute = new BasicAttribute(attributeName);
          attribute.add(user.getExternalSecurityName());
          context.modifyAttribute(role.getJndiName(), DirContext.ADD_ATTRIBUTE, attribute);
          return null;
        }
      });
    }
    user.getInternalDelegationUser().addRole(role);
  }

  /**
   * Removes the user from the privilege group role,
   * sets the user attribute memberOf to remove the role
   * and removes the user from the role attribute member.
   */
  void removeJndiUserFromJndiRole(IPersistentTransaction transaction, final JndiUser user, final JndiRole role) 
  throws PersistencyException 
  {
    if (JndiSecuritySystem.hasExternalSecurityName(role))
    {
      execute("remove user " + user.getName() + " from user group " + role.getExternalSecurityName(), transaction, new IJndiExecutable<Object>()
      {
        @Override
        public Object execute(IDirContextAccess context) throws NamingException, PersistencyException
        {
          // Mirrors addJndiUserToJndiRole: the user entry is changed first, then the role entry.
          String attributeName = getProperty(transaction, "JndiAAA.UserMemberOfJndiAttribute");
          Attribute attribute = new BasicAttribute(attributeName);
          assert role.getExternalSecurityName() != null: "Role must have a reference to the naming and directory";
          attribute.add(role.getExternalSecurityName());
          context.modifyAttribute(user.getJndiName(), DirContext.REMOVE_ATTRIBUTE, attribute);

          attributeName = getProperty(transaction, "JndiAAA.UserGroupMembersJndiAttribute");
          attribute = new BasicAttribute(attributeName);
          attribute.add(user.getExternalSecurityName());
          context.modifyAttribute(role.getJndiName(), DirContext.REMOVE_ATTRIBUTE, attribute);
          return null;
        }
      });
    }
    user.getInternalDelegationUser().removeRole(role);
  }

  private String getProperty(IPersistentTransaction transaction, String propertyName)
  {
    return jndiSecuritySystem.getConfigurationPropertyValue(transaction, propertyName);
  }

  /**
   * Runs a directory operation in the given transaction. Write permission is checked first and
   * refused with the unchecked UnsupportedOperationException; callers that skip this method
   * because no attribute is mapped never reach that check. A NamingException is logged and
   * rethrown as PersistencyException.
   */
  private <E> E execute(String operation, IPersistentTransaction transaction, IJndiExecutable<E> executable) throws PersistencyException 
  {
    if (!isAllowedToWriteToJndiSecuritySystem(transaction))
    {
      throw new UnsupportedOperationException("Operation " + operation + " is " + "not allowed with " + getSecuritySystemName());
    }
    try 
    {
      return jndiSecuritySystem.execute(transaction, executable);
    } 
    catch (NamingException ex) 
    {
      // The operation text, system name and server fill the placeholders {0}, {1} and {2}.
      LOGGER.warn("Can not {0} at {1} on {2}", ex, new Object[]{operation, getSecuritySystemName(), getSecurityServer(transaction)});
      throw new PersistencyException(ex);
    }
  }

  private boolean isAllowedToWriteToJndiSecuritySystem(IPersistentTransaction transaction) 
  {
    // Looked up for each operation rather than kept in a field.
    return jndiSecuritySystem.getConfigurationPropertyBooleanValue(transaction, "JndiAAA.AllowWritingToJndiSecuritySystem");
  }

  private Object getSecurityServer(IPersistentTransaction transaction) 
  {
    return jndiSecuritySystem.getSecurityServer(transaction);
  }
  
  private Object getSecuritySystemName() 
  {
    return jndiSecuritySystem.getSecuritySystemName();
  }
}
