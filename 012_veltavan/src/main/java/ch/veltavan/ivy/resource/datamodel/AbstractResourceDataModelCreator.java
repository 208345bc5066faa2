package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.resource.AbstractResourceCreator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * An abstract resource data model creator.
 * 
 */
public abstract class AbstractResourceDataModelCreator<T extends IResourceDataModel> extends AbstractResourceCreator
        implements IResourceDataModelCreator<T>
{
  private IProgressMonitor monitor;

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

  public T createDataModel(IProgressMonitor progress)
  {
    monitor = progress;
    return createDataModel();
  }

  protected T createModelInternal() throws Exception
  {
    return createModelInternal(monitor);
  }

  /**
   * Creates the model with progress; subclasses override this one or {@link #createModelInternal()}.
   */
  protected T createModelInternal(IProgressMonitor progress) throws Exception
  {
    throw new UnsupportedOperationException(getClass().getName() + " does not create a data model");
  }
}
