package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.CompositeObject;

/**
 * Helper class to reduce needed instanceof class casts
 */
public class IvyTypeChecker
{
  private IvyTypeChecker() {}
  
  /**
   * Checks if given object is an ivy native object
   * @param object object, which should be checked
   * @return true if object is an ivy native object
   */
  public static boolean isIvyNativeObject(Object object)
  {
    // CompositeObject is excluded although it is an IIvyDataObject, and null counts as native.
    // Character is not listed, so it returns false.
    if (object instanceof IIvyDataObject && !(object instanceof CompositeObject) ||
        object instanceof String ||
        object instanceof Number ||
        object instanceof Boolean ||
        object == null)
    {
      return true;
    }
    return false;
    
  }
  
}
