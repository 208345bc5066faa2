/*
 * Static entry point that turns a list of roles into YAML text and back, handing both directions
 * to RolesSerializer.
 */
package ch.veltavan.ivy.role.io;

import ch.veltavan.ivy.role.io.impl.RolesSerializer;
import ch.veltavan.ivy.role.model.Role;

import java.io.IOException;
import java.util.List;

public class RoleIO
{
  public static String write(List<Role> roles) throws IOException
  {
    return RolesSerializer.serialize(roles);
  }

  public static List<Role> read(String yaml)
  {
    return RolesSerializer.deserialize(yaml);
  }
}
