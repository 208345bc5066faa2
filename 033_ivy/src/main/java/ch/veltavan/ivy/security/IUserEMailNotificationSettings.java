package ch.veltavan.ivy.security;

/**
 * <p>
 * Interface for defining email notification settings for users.
 * </p>
*/
@Deprecated(since="11.2", forRemoval = true)
public interface IUserEMailNotificationSettings extends IEMailNotificationSettings {

  /**
    * <p>
    * Get the use application default flag
    * </p>
   * @return true if email notification is use application default flag is activated, false otherwise
   */
  default boolean isUseApplicationDefault() { return false; }

  /**
    * <p>
    * Set the use application default flag
    * </p>
   * @param useApplicationDefault true if the use use application default flag should be activated, false otherwise
   */
  default void setUseApplicationDefault(boolean useApplicationDefault) {}

}
