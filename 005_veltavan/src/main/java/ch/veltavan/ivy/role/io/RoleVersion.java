/*
 * Version markers for the roles format; first and latest use the same version string.
 */
package ch.veltavan.ivy.role.io;

import ch.veltavan.ivy.json.history.JsonVersion;

public interface RoleVersion
{
  JsonVersion FIRST = new JsonVersion("14.0.0");
  JsonVersion LATEST = new JsonVersion("14.0.0");
}
