/*
 * Pairs a timestamp with a possibly null user and gives that user's name as an empty string when
 * the user is null.
 */
package ch.veltavan.ivy.workflow.document.impl;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.document.ModificationInfo;

public record ModificationInfoImpl(DateTime timestamp, IUser user) implements ModificationInfo {

  @Override
  public IUser getUser() {
    return user;
  }

  @Override
  public String getUserName() {
    return user == null ? "" : user.getName();
  }

  /**
   * Delegates so the record-style accessor shares the null handling of getUserName.
   */
  public String userName() {
    return getUserName();
  }

  @Override
  public DateTime getTimestamp() {
    return timestamp;
  }

}
