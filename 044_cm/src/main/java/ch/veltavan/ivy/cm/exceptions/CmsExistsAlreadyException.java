package ch.veltavan.ivy.cm.exceptions;

import ch.veltavan.ivy.application.IProcessModelVersion;

/**
 * This exception is thrown if a Content Management System with the specified set
 * of parameters already exists.
 * 
 */
public class CmsExistsAlreadyException extends ContentManagementException
{
  private static final long serialVersionUID = 1L;
  private String fName;
  private IProcessModelVersion fPmv;

  /**
   * @param id - Id of the Content Management System.
   */
  public CmsExistsAlreadyException(String id)
  {
    // This constructor stores neither name nor version, so getName and getProcessModelVersion
    // return null for exceptions built from an id.
    super("Cms with id <" + id + "> exists already");
  }
  
  /**
   * @param name - Name of the Content Management System
   * @param pmv - {@link IProcessModelVersion Process Model Version} in which the Content Management System tries to get created.
   */
  public CmsExistsAlreadyException(String name, IProcessModelVersion pmv)
  {
    // The version is put into the message through string concatenation, so a null pmv appears as
    // "null".
    super("Cms with name/id <" + name + "> exists already for process model version <"+pmv+">");
    this.fName = name;
    this.fPmv = pmv;
  }
  
  /**
   * @return the name of the Content Management System that shall have been created.
   */
  public String getName()
  {
    return fName;
  }
  
  /**
   * @return the {@link IProcessModelVersion Process Model Version} in which the Content Management System tries to get created.
   */
  public IProcessModelVersion getProcessModelVersion()
  {
    return fPmv;
  }
}
