/*
 * Directory security system preset with attribute names and defaults for one directory server
 * type; it reuses JndiSecuritySystem and passes JndiProvider.NOVELL_E_DIRECTORY to it. Its only
 * override replaces the default value of selected configuration properties by name, then hands the
 * property on to the superclass.
 */
package ch.veltavan.ivy.security.internal.nds;

import ch.veltavan.ivy.security.IExternalSecuritySystemProvider;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.security.internal.jndi.JndiProperty;
import ch.veltavan.ivy.security.internal.jndi.JndiSecuritySystem;
import ch.veltavan.naming.JndiProvider;

public class NovellDirectoryServiceSecuritySystem extends JndiSecuritySystem
{

  public NovellDirectoryServiceSecuritySystem(IExternalSecuritySystemProvider _provider,
          IInternalSecuritySystem _internalSecuritySystem)
  {
    super(_provider, _internalSecuritySystem, JndiProvider.NOVELL_E_DIRECTORY);
  }
  
  @Override
  protected void modifyConfigurationPropertyDefaultValue(JndiProperty property)
  {
    // These are separate ifs rather than else-if, but each compares with a different key, so at
    // most one matches a given property; properties that match none keep their existing default.
    if (property.getName().equals(JNDI_USER_NAME_JNDI_ATTRIBUTE_PROPERTY_NAME))
    {
      property.setDefaultValue("uid");
    }
    if (property.getName().equals(JNDI_USER_FULL_NAME_JNDI_ATTRIBUTE_PROPERTY_NAME))
    {
      property.setDefaultValue("fullName");
    }
    if (property.getName().equals(JNDI_USER_PASSWORD_JNDI_ATTRIBUTE_PROPERTY_NAME))
    {
      property.setDefaultValue("userPassword");
    }
    // The same attribute, groupMembership, is the default both for a user's group list and for a
    // group's parent groups.
    if (property.getName().equals(JNDI_USER_MEMBER_OF_GROUP_ATTRIBUTE_PROPERTY))
    {
      property.setDefaultValue("groupMembership");
    }
    if (property.getName().equals(JNDI_USE_USER_MEMBER_OF_FOR_USER_ROLE_MEMBERSHIP))
    {
      property.setDefaultValue("false");
    }
    if (property.getName().equals(JNDI_USER_GROUP_MEMBERS_JNDI_ATTRIBUTE_PROPERTY_NAME))
    {
      property.setDefaultValue("uniqueMember");
    }
    if (property.getName().equals(JNDI_GROUP_MEMBER_OF_GROUP_ATTRIBUTE_PROPERTY))
    {
      property.setDefaultValue("groupMembership");
    }
    if (property.getName().equals(JNDI_TRAVERSE_NESTED_GROUPS))
    {
      property.setDefaultValue("false");
    }
    if (property.getName().equals(JNDI_USER_FILTER_PROPERTY_NAME))
    {
      property.setDefaultValue("objectClass=inetOrgPerson");
    }
    // Called after the defaults are set, so the superclass sees the value chosen here.
    super.modifyConfigurationPropertyDefaultValue(property);
  }

}
