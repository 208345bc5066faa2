package ch.veltavan.ivy.cm.exceptions;

import ch.veltavan.ivy.application.IProcessModelVersion;

/**
 * This exception is thrown if a Content Management System with the specified parameters
 * can't be found.
 * 
 */
public class CmsNotFoundException extends ContentManagementException
{
  private static final long serialVersionUID = 1L;
  private String fName;
  private IProcessModelVersion fPmv;

  /**
   * @param name Name of the Content Management System which can't be found
   * @param pmv {@link IProcessModelVersion Process Model Version} in which the Content Management System should be searched.
   */
  public CmsNotFoundException(String name, IProcessModelVersion pmv)
  {
    // Only the name goes into the message. The version is kept solely for getPmv and may be null.
    super("Cms with name <" + name + "> could not be found");
    this.fName = name;
    this.fPmv = pmv;
  }
  
  /**
   * @return the name of the Content Management System which was not found.
   */
  public String getName()
  {
    return fName;
  }
  
  /**
   * @return the {@link IProcessModelVersion Process Model Version} in which the Content Management System was tried to get found.
   */
  public IProcessModelVersion getPmv()
  {
    return fPmv;
  }
}
