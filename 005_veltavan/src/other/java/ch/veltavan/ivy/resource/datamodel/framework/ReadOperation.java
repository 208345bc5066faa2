/*
 * Loads one resource's data model at most once and remembers the outcome. Later calls get the same
 * model or rethrow the first failure, and a successful read is also put into the owning model's
 * cache. A thread count lets the owner tell when no caller still uses the operation.
 */
package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.internal.DataModelStorageFactory;
import ch.veltavan.util.io.resource.Resource;

class ReadOperation<T extends IResourceDataModel>
{
  private final AbstractProjectResourceDataModel<T> rdm;

  private final Resource resource;
  private T dataModel;
  private ResourceDataModelException error;
  private int threadCount;
  private boolean read;
  private boolean nestedCall;

  ReadOperation(AbstractProjectResourceDataModel<T> rdm, Resource resource)
  {
    this.rdm = rdm;
    this.resource = resource;
  }

  public T readDataModel()
  {
    synchronized(this)
    {
      if (error != null)
      {
        throw error;
      }
      if (read)
      {
        return dataModel;
      }
      // The monitor is reentrant, so a read that calls back into itself for the same resource
      // arrives here with read still false and fails instead of recursing. Other threads wait on
      // the monitor instead.
      if (nestedCall)
      {
        throw new ResourceDataModelAlreadyLoadingException(resource.name());
      }
      nestedCall = true;
      try
      {
        dataModel = rdm.readDataModelFor(DataModelStorageFactory.createDataModelStorage(rdm.project(), resource));
        read = true;
        rdm.cacheDataModel(resource, dataModel);
        return dataModel;
      }
      catch(ResourceDataModelException ex)
      {
        this.error = ex;
        throw error;
      }
      catch(Throwable th)
      {
        // Other throwables are wrapped, so every later call rethrows this same
        // ResourceDataModelException.
        this.error = new ResourceDataModelException(th);
        throw error;
      }
    }
  }

  public void increaseThreadCount()
  {
    threadCount++;
  }

  public boolean decreaseThreadCount()
  {
    threadCount--;
    // Returns true once decreases catch up with increases: one increase and then one decrease
    // gives 0 and true.
    if (threadCount <= 0)
    {
      return true;
    }
    return false;
  }

  public Resource getResource()
  {
    return resource;
  }

}
