package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.internal.DataModelStorageFactory;
import ch.veltavan.util.io.resource.Resource;

import org.eclipse.core.resources.IResource;

/**
 * Encapsulates the read operation of a {@link IResourceDataModel} contained in a {@link AbstractProjectResourceDataModel}.
 * <p>
 * Detects if another thread wants to read the same {@link IResourceDataModel}.
 * </p>
 * <p>
 * Manages the thread count, so that the same {@link ReadOperation} can not be reused once it has finished
 * because the caller does not know if a new thread used it by requesting a new one, because there is
 * a time delta between the live cycle of this {@link ReadOperation} and the request to reuse it.
 * </p>
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ReadOperation<T extends IResourceDataModel>
{
  private final AbstractProjectResourceDataModel<T> fProjectResourceDataModel;
  private final IResource fResource;
  private T fDataModel;
  private ResourceDataModelException fError;
  // Maintained by the caller through increaseThreadCount and decreaseThreadCount, which do no
  // locking themselves.
  private int fThreadCount;
  private boolean fDataModelRead;
  private boolean fNestedCall;
  // Set for a project resource: the read goes through the workspace resource at its path, so both
  // views share one cached data model.
  private boolean fDelegating;

  /**
   * Creates a {@link ReadOperation}.
   *
   * @param abstractProjectResourceDataModel the {@link AbstractProjectResourceDataModel} which has loaded
   *          the data model, has the loaded {@link IResourceDataModel} cached
   *          and can be used for loading related data models
   * @param resource the resource for which the {@link IResourceDataModel} has to be loaded
   */
  ReadOperation(AbstractProjectResourceDataModel<T> abstractProjectResourceDataModel, IResource resource)
  {
    fResource = resource;
    fProjectResourceDataModel = abstractProjectResourceDataModel;
  }

  /**
   * Creates a {@link ReadOperation} for a resource of the project's file system.
   *
   * @param abstractProjectResourceDataModel the {@link AbstractProjectResourceDataModel} that reads the data model
   * @param resource the project resource for which the {@link IResourceDataModel} has to be loaded
   */
  ReadOperation(AbstractProjectResourceDataModel<T> abstractProjectResourceDataModel, Resource resource)
  {
    this(abstractProjectResourceDataModel, abstractProjectResourceDataModel.eclipseResource(resource));
    fDelegating = true;
  }

  /**
   * Reads the {@link IResourceDataModel} of this {@link ReadOperation}.
   *
   * @return the {@link IResourceDataModel} or <code>null</code> when no data model could be loaded
   * @throws ResourceDataModelException
   */
  public T readDataModel() throws ResourceDataModelException
  {
    if (fDelegating)
    {
      return fProjectResourceDataModel.getDataModelFor(fResource);
    }
    T rdm = readSync();

    // Post Read of I/O after synchronized, because PostRead does not read other stuff.
    postRead();

    return rdm;
  }

  private T readSync()
  {
    // The checks and the read run under this instance's lock. Concurrent callers wait and then get
    // the same model or the same stored error.
    synchronized (this)
    {
      // read has not been successful
      if (fError != null)
      {
        // A failed read is never retried; every later call rethrows the same exception.
        throw fError;
      }

      if (fDataModelRead)
      {
        return fDataModel;
      }

      // The lock is reentrant, so only the reading thread itself can get here: another thread
      // would wait at the lock. A nested read of the same resource is reported instead of
      // recursing.
      if (fNestedCall)
      {
        throw new ResourceDataModelAlreadyLoadingException(fResource);
      }

      // Never reset; after the first attempt, fDataModelRead or fError is decided before this
      // check.
      fNestedCall = true;
      try
      {
        fDataModel = fProjectResourceDataModel.readDataModelFor(DataModelStorageFactory.createDataModelStorage(fResource));
        fDataModelRead = true;
        fProjectResourceDataModel.cacheDataModel(fResource, fDataModel);
        return fDataModel;
      }
      catch (ResourceDataModelException ex)
      {
        fError = ex;
        throw fError;
      }
      catch (Throwable th)
      {
        fError = new ResourceDataModelException(th);
        throw fError;
      }
    }
  }

  private void postRead()
  {
    // Runs outside the lock on every call, including calls that return an already read model.
    // synchronizeWithRuntimeConfig may therefore run more than once.
    if (fDataModelRead && fDataModel instanceof PostRdmIOSync)
    {
      PostRdmIOSync syncer = (PostRdmIOSync) fDataModel;
      syncer.synchronizeWithRuntimeConfig();
    }
  }

  /**
   * Can be called from outside in order to increase the thread count
   */
  public void increaseThreadCount()
  {
    fThreadCount++;
  }

  /**
   * Can be called from outside in order to decrease the thread count
   *
   * @return <code>true</code> this {@link ReadOperation} can not be reused anymore; <br>
   *         <code>false</code> the thread count is still greater than 0, which means that
   *         other threads use or want to use this ReadOperation
   */
  public boolean decreaseThreadCount()
  {
    fThreadCount--;
    // Zero or below both mean no user is left, including a decrease without a matching increase.
    if (fThreadCount <= 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * @return the resource for which this {@link ReadOperation} reads its {@link IResourceDataModel}
   */
  public IResource getResource()
  {
    return fResource;
  }
}
