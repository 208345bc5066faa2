/*
 * JAXB registry that supplies empty Role and nested RoleMembers instances while role XML is
 * unmarshalled.
 */
package ch.veltavan.ivy.role.internal.model;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
  public Role createRole()
  {
    return new Role();
  }

  public Role.RoleMembers createRoleRoleMembers()
  {
    return new Role.RoleMembers();
  }
}
