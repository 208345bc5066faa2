package ch.veltavan.ivy.resource.datamodel;

/**
 * Interface to implement for defining an adapter which is able to create a resource datamodel.
 */
public interface IResourceDataModelCreator<T extends IResourceDataModel> {

  /**
   * Creates a new instance of <T extends IResourceDataModel>
   * 
   * @return the created and initialized data model
   */
  public T createDataModel();
}
