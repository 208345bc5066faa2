/*
 * Maps a role's XML element to Java through JAXB field access, in the fixed order identifier,
 * displayName, roleMembers and nested sub-roles, where each nested sub-role is again a "role"
 * element. The identifier is trimmed, and null becomes the empty string. The lists start as null
 * after unmarshalling when their elements are absent and are created lazily on first access.
 * RoleMembers keeps the identifiers of member roles and normalizes them when they are added and
 * compared.
 */
package ch.veltavan.ivy.role.internal.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{
        "identifier",
        "displayName",
        "roleMembers",
        "subRoles"
})
@XmlRootElement(name = "role")
public class Role
{
  @XmlElement(required = true)
  protected String identifier;
  protected String displayName;
  protected RoleMembers roleMembers;
  @XmlElement(name = "role")
  protected List<Role> subRoles;

  public String getIdentifier()
  {
    // The value is trimmed on read too, because field access lets JAXB write the raw XML text into
    // the field without going through setIdentifier.
    return identifier == null ? "" : identifier.trim();
  }

  public void setIdentifier(String value)
  {
    this.identifier = value == null ? "" : value.trim();
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName(String value)
  {
    this.displayName = value;
  }

  public RoleMembers getRoleMembers()
  {
    return roleMembers;
  }

  public void setRoleMembers(RoleMembers value)
  {
    this.roleMembers = value;
  }

  public List<Role> getSubRoles()
  {
    // Returns the live list, so callers add or remove sub-roles by changing it directly.
    if (subRoles == null)
    {
      subRoles = new ArrayList<>();
    }
    return this.subRoles;
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder =
  {
          "roles"
  })
  public static class RoleMembers
  {
    @XmlElement(name = "role")
    protected List<String> roles;

    public List<String> getRoles()
    {
      if (roles == null)
      {
        roles = new ArrayList<>();
      }
      // Returns a new, unmodifiable list of trimmed copies; changing stored members needs addRole
      // or removeRole.
      return roles.stream().map(RoleMembers::normalize).toList();
    }

    public void sortRoles()
    {
      if (roles == null)
      {
        roles = new ArrayList<>();
      }
      // Sorts the stored raw values ignoring case, for example "b", "A" becomes "A", "b".
      Collections.sort(roles, String.CASE_INSENSITIVE_ORDER);
    }

    public void addRole(int index, String role)
    {
      if (roles == null)
      {
        roles = new ArrayList<>();
      }
      roles.add(index, normalize(role));
    }

    public boolean removeRole(String role)
    {
      // The argument and the stored entries are both trimmed before comparing, and only the first
      // equal entry is removed.
      int index = getRoles().indexOf(normalize(role));
      if (index < 0)
      {
        return false;
      }
      // The index found in the mapped list is valid for the raw list, because the mapping keeps
      // one element per entry in the same order.
      roles.remove(index);
      return true;
    }

    public boolean contains(String role)
    {
      return getRoles().contains(normalize(role));
    }

    private static String normalize(String role)
    {
      return role == null ? "" : role.trim();
    }
  }
}
