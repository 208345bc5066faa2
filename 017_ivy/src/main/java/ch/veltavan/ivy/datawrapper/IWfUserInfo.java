package ch.veltavan.ivy.datawrapper;

/**
 * Definition of user settings for Web Service and Start Elements (typically in
 * process elements)
 * 
 * 
 */
public interface IWfUserInfo extends IUserRoleInfo
{

  /**
   * The only-Wf-user flag, added on top of the role settings from IUserRoleInfo.
   */
  public void setOnlyWfUser(boolean state);

  public boolean isOnlyWfUser();
}
