package ch.veltavan.ivy.datawrapper;

/**
 * Definition of user settings for Web Service and Start Elements (typically in
 * process elements)
 * 
 * 
 */
public interface IWsStartConfigInfo extends IElementInfo, IDataWrapperBase, IUserRoleInfo
{
  /**
   * @return true if custom exception should be thrown on missing permissions
   */
  public boolean isUseUserDefinedException();
  
  /**
   * @param useUserDefinedException if custom exception should be thrown on missing permissions
   */
  public void setUseUserDefinedException(boolean useUserDefinedException);
  
  /**
   * @return custom exception message
   */
  public String getUserDefinedExceptionMessage();
  
  /**
   * @param message of custom exception
   */
  public void setUserDefinedExceptionMessage(String message);
  
  /**
   * @return expression of custom exception condition
   */
  public String getUserDefinedExceptionCondition();
  
  /**
   * @param expression of custom exception condition
   */
  public void setUserDefinedExceptionCondition(String expression);
}
