package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.resource.AbstractResourceCreator;

import org.eclipse.core.resources.IResource;

/**
 * 
 * An abstract resource data model creator.
 * 
 */
public abstract class AbstractResourceDataModelCreator<T extends IResourceDataModel> extends AbstractResourceCreator
        implements IResourceDataModelCreator<T>
{

  @Override
  protected final IResource[] createResourcesInternal() throws Exception
  {
    // Both entry points share createModelInternal. This one returns only the new model's root
    // resource.
    return new IResource[]{createModelInternal().getResource()};
  }

  /**
   * Creates a new resource data model.
   * 
   * @return the new resource data model
   */
  @Override
  public T createDataModel()
  {
    // A ResourceDataModelException is rethrown unchanged and any other exception is wrapped in
    // one. Callers therefore only ever see this unchecked type.
    try
    {
      return createModelInternal();
    }
    catch (ResourceDataModelException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new ResourceDataModelException(ex);
    }
  }

  protected abstract T createModelInternal() throws Exception;
}
