/*
 * Builds an ID from the group id and id of either a Library or a LibrarySpecification.
 */
package ch.veltavan.ivy.library.internal.model;

import ch.veltavan.ivy.library.ID;

public class ModelIdAdapter
{
  public static ID adapt(Library lib)
  {
    return new ID(lib.getGroupId(), lib.getId());
  }
  
  public static ID adapt(LibrarySpecification spec)
  {
    return new ID(spec.getGroupId(), spec.getId());
  }  
}
