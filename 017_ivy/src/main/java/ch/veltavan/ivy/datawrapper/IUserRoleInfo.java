package ch.veltavan.ivy.datawrapper;

/**
 * This interface is implemented by Data Wrapper Models to represent input roles 
 * 
 * 
 */
public interface IUserRoleInfo extends IElementInfo, IDataWrapperBase
{
  /**
   * @return exception handler protecting the access, if the role is not found
   */
  public String getRoleException();
  
  /**
   * Define a new exception handler, which will be protecting the access, if the
   * roles are not found
   * 
   * @param roleList
   */
  public void setRoleException(String roleList);

  /**
   * @param roleName the role name to configure
   */
  public void setRoleName(String roleName);

  /**
   * @return the configured required roles
   */
  public String getRoleName();
  
}
