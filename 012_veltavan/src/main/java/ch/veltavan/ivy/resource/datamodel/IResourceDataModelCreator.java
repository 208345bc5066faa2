package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.resource.IResourceCreator;

/**
 * 
 * Creator that is independent from its concrete data model type.
 * 
 */
public interface IResourceDataModelCreator<T extends IResourceDataModel> extends IResourceCreator
{

  /**
   * Creates a new data model.
   * 
   * @return the new resource data model
   */
  T createDataModel();
}
