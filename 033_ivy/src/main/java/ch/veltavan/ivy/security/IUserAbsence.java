/*
 * Read-only view of one stored user absence: its id, start and stop timestamps and description.
 */
package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

import java.util.Date;

@PublicAPI
public interface IUserAbsence
{

  @PublicAPI
  long getId();

  @PublicAPI
  Date getStartTimestamp();

  @PublicAPI
  Date getStopTimestamp();

  @PublicAPI
  String getDescription();

}
