package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;

import java.util.Properties;

/**
 * This interface is implemented by start event data wrapper models
 * 
 *
 */
public interface IStartEventInfo extends IProgrammableElementInfo, IWfUserInfo, IDataWrapperBase
{
  
  /**
   * Function that defines a new out link for this start event
   * and tells if that link uses the event resolver out link function
   * 
   * @param outLink
   * @param useOnEvent
   */
  void setOutLink(String outLink, boolean useOnEvent);

  /**
   * @return the name of the map out link
   */
  String getOutLink();

  /**
   * These overrides redeclare members inherited through several super-interfaces, so each has a
   * single declaration here.
   */
  @Override
  ZObject getZObject();

  @Override
  public boolean isOnlyWfUser();

  @Override
  void setOnlyWfUser(boolean onlyWfUser);

  /**
   * Task properties are exchanged as a whole Properties object.
   */
  public Properties getTaskProperties();

  public void setTaskProperties(Properties taskProps);
    
  @Override
  String getRoleException();

  @Override
  void setRoleException(String roleException);
}
