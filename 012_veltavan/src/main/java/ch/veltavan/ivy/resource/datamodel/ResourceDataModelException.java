package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.util.IvyRuntimeException;

/**
 * 
 * Exception to indicate that something went wrong at access of resource data models.
 * 
 */
public class ResourceDataModelException extends IvyRuntimeException
{
  /**
   * Unchecked, since it extends IvyRuntimeException. createDataModel throws it without declaring
   * it.
   */
  private static final long serialVersionUID = 8623948656306182897L;

  public ResourceDataModelException()
  {
    super();
  }

  public ResourceDataModelException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ResourceDataModelException(String message)
  {
    super(message);
  }

  public ResourceDataModelException(Throwable cause)
  {
    super(cause);
  }
}
