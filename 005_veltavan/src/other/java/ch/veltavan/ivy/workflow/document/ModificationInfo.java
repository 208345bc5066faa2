/*
 * Read-only record of one document change: who made it, the user's name and when.
 */
package ch.veltavan.ivy.workflow.document;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.security.IUser;

@PublicAPI
public interface ModificationInfo
{
  @PublicAPI
  IUser getUser();

  @PublicAPI
  String getUserName();

  @PublicAPI
  DateTime getTimestamp();

}
