/*
 * Persistent object that only passes its key to PersistentObject.
 */
package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.ivy.persistence.base.PersistentObject;

public class UploadedFile extends PersistentObject 
{

  public UploadedFile(Object key) 
  {
    super(key);
  }

}
