package ch.veltavan.ivy.workflow.document;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.security.IUser;

/**
 * This class represents information about a specific Modification and helps to identify the user and the time that a
 * modification happened.
 *
 *
 */
@PublicAPI
public class ModificationInfo {

  private final IUser user;
  private final DateTime timestamp;

  /**
   * Both values are stored as given and may be null. getUser returns null when the user cannot be
   * identified.
   */
  public ModificationInfo(DateTime timestamp, IUser user) {
    this.timestamp = timestamp;
    this.user = user;
  }

  /**
   * The Ivy User object who created or updated this file/object. Is null if the user cannot be identified.
   *
   * @return the user this file belongs to
   */
  @PublicAPI
  public IUser getUser() {
    return user;
  }

  /**
   * Use this method to identify the user by her name.
   *
   * @return user name of the creting.editing user.
   */
  @PublicAPI
  public String getUserName() {
    // An unknown user yields an empty name instead of null.
    return user == null ? "" : user.getName();
  }

  /**
   * The timestamp of the modification
   *
   * @return time of creation
   */
  @PublicAPI
  public DateTime getTimestamp() {
    return timestamp;
  }

}
