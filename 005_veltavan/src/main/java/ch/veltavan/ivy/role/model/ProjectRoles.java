/*
 * Schema model for a roles file, a single Roles list of Role entries whose toString shows the role
 * ids.
 */
package ch.veltavan.ivy.role.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ProjectRoles
{
  @JsonProperty("Roles")
  private final List<Role> roles = new ArrayList<>();

  public List<Role> roles()
  {
    return roles;
  }

  @Override
  public String toString()
  {
    return roles.toString();
  }
}
