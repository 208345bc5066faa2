/*
 * Mutable model of one role: its id, optional display name, optional parent role id and member
 * role ids. The four-argument constructor rejects a null id or member list, but the setters assign
 * without checks. Equality and hashing use all four fields, while toString shows only the id.
 * Jackson annotations give property names matching the YAML keys the serializer writes.
 */
package ch.veltavan.ivy.role.model;

import ch.veltavan.api.API;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;
import java.util.Objects;

/**
 * This order matches the key order in which RolesYamlWriter writes a role.
 */
@JsonPropertyOrder({"Id", "Name", "Parent", "Members"})
public class Role
{

  @JsonProperty(value = "Id", required = true)
  @JsonPropertyDescription("Unique role identifier")
  private String id;

  @JsonProperty("Name")
  @JsonPropertyDescription("Display name")
  private String displayName;

  @JsonProperty("Parent")
  @JsonPropertyDescription("Parent role id")
  private String parent;

  @JsonProperty("Members")
  @JsonPropertyDescription("Linked member role ids")
  private List<String> members;


  // Shorthand with no name, no parent and an empty immutable member list.
  public Role(String id)
  {
    this(id, null, null, List.of());
  }

  public Role(String id, String displayName, String parent, List<String> members)
  {
    // Only the constructor enforces these non-null rules; the setters below accept null.
    API.checkParameterNotNull(id, "id");
    API.checkParameterNotNull(members, "members");

    this.id = id;
    this.displayName = displayName;
    this.parent = parent;
    // The list is stored as given, so later changes to the caller's list show up in this role.
    this.members = members;
  }

  public String id()
  {
    return id;
  }

  public void id(String newId)
  {
    id = newId;
  }

  public String displayName()
  {
    return displayName;
  }

  public void displayName(String name)
  {
    displayName = name;
  }

  public String parent()
  {
    return parent;
  }

  public void parent(String newParent)
  {
    parent = newParent;
  }

  public List<String> members()
  {
    return members;
  }

  public void members(List<String> newMembers)
  {
    members = newMembers;
  }

  // Since hashing uses mutable fields, changing a role kept in a hash set or as a map key breaks
  // later lookups.
  @Override
  public int hashCode()
  {
    return Objects.hash(id, displayName, parent, members);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    Role other = (Role) obj;
    if (Objects.equals(id, other.id) && Objects.equals(displayName, other.displayName)
            && Objects.equals(parent, other.parent) && Objects.equals(members, other.members))
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    // Only the id is shown, so roles differing in name or members print the same.
    return id;
  }


}
