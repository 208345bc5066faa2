package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;

/**
 * <p>
 * Start request element is a start with a document, so you not simply can
 * initalize parameters and return parameters of the process start by hand, but
 * you have complex read with field definition, etc.
 * </p>
 *  
 */
public interface IStartRequestInfo extends IElementInfo, IWfUserInfo, IDataWrapperBase
{

  
  /**
   * Function that defines a new out link for this start event
   * and tells if that link uses the event resolver out link function
   * @param outLink
   * @param useOnEvent
   */
  void setOutLink(String outLink, boolean useOnEvent);

  /**
   * @return the name of the map out link
   */
  String getOutLink();

  /**
   * These overrides redeclare members that IElementInfo, IWfUserInfo and IDataWrapperBase all
   * contribute.
   */
  @Override
  ZObject getZObject();

  @Override
  public boolean isOnlyWfUser();

  @Override
  void setOnlyWfUser(boolean onlyWfUser);

  /**
   * Getters and setters below are interleaved. Persist, show-in-start-list, responsible role, name
   * and description each form one get/set pair.
   */
  public boolean getShowInStartList();

  void setPersist(boolean state);

  public boolean getPersist();

  void setShowInStartList(boolean showInStartList);

  public String getResponsibleRole();

  void setResponsibleRole(String role);

  public String getStartName();

  void setStartName(String startName);

  public String getStartDescription();

  void setStartDescription(String startDesc);
}
