package ch.veltavan.ivy.resource.datamodel;

/**
 * Base class for all {@link IResourceDataModelCreator} implementations. 
 * Takes care of propagating and wrapping checked exceptions from model creation.
 */
public abstract class AbstractResourceDataModelCreator<T extends IResourceDataModel> 
        implements IResourceDataModelCreator<T> {

  @Override
  public T createDataModel() {
    try {
      return createModelInternal();
    } catch (ResourceDataModelException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ResourceDataModelException(ex);
    }
  }
  
  /**
   * {@link IResourceDataModel} creation to be implemented here 
   * 
   * @return the created {@link IResourceDataModel}
   * @throws Exception Exceptions to handle
   */
  protected abstract T createModelInternal() throws Exception;

}
