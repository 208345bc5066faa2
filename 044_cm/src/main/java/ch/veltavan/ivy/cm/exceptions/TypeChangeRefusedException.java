package ch.veltavan.ivy.cm.exceptions;

import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectType;

/**
 * This exception is thrown if the change of the {@link IContentObjectType Content Object Type}
 * of a {@link IContentObject Content Object} is refused.
 * 
 */
public class TypeChangeRefusedException extends ContentManagementException
{
  private static final long serialVersionUID = 1L;
  private IContentObjectType fType;
  private IContentObject fObject;

  /**
   * @param msg - message of the exception.
   * @param object - the {@link IContentObject Content Object} which type should be changed.
   * @param type - the refused {@link IContentObjectType Content Object Type}.
   */
  public TypeChangeRefusedException(String msg, IContentObject object, IContentObjectType type)
  {
    // The message-only super constructor leaves getOrigin null. The object and the type are stored
    // exactly as given, null included.
    super(msg);
    this.fObject = object;
    this.fType = type;
  }
  
  /**
   * @return the refused {@link IContentObjectType Content Object Type}.
   */
  public IContentObjectType getRefusedType()
  {
    // This is the type that was refused, not the type the content object currently has.
    return fType;
  }
  
  /**
   * @return the {@link IContentObject Content Object} which {@link IContentObjectType Content Object Type} 
   *         should be changed.
   */
  public IContentObject getContentObject()
  {
    return fObject;
  }
}
