package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Abstract {@link IResourceDataModel} implementation. Serves as a template for
 * creating the custom specific data models.
 */
@SuppressWarnings("restriction")
public abstract class AbstractResourceDataModel implements IResourceDataModel
{
  private static final String REFRESH_PROBLEM_MARKER_ID = "ch.veltavan.ivy.resource.datamodel.RefreshProblemMarker";
  
  private static final Logger LOGGER = Logger.getLogger(AbstractResourceDataModel.class);

  private final IDataModelStorage storage;
  private boolean saveOperationInProgress = false;
  private long modificationStamp = -1;

  private final AbstractResourceDataModelProvider<?,?> provider;

  /**
   * Constructs the instance of data model.
   * 
   * @param storage the storage used by this data model.
   * @param provider the owning data model provider
   */
  protected AbstractResourceDataModel(IDataModelStorage storage, AbstractResourceDataModelProvider<?,?> provider)
  {
    this.storage = storage;
    this.provider = provider;
  }
  
  @Override
  public Project project()
  {
    return getStorage().project();
  }
  
  @Override
  public IResource getResource()
  {
    return getStorage().getResource();
  }
  
  @Override
  public Resource resource()
  {
    IPath relative = getResource().getProjectRelativePath();
    // This returns null when the project file system has no resource at the project-relative path.
    return project().fs().root().findResource(relative.segments()).orElse(null);
  }

  /**
   * @return the storage used by this data model.
   */
  @Override
  public IDataModelStorage getStorage()
  {
    return this.storage;
  }

  /**
   * Indicates state of save operation.
   * 
   * @return <code>true</code> if save operation is in progress and <code>false</code> otherwise.
   */
  protected boolean isSaveOperationInProgress()
  {
    return this.saveOperationInProgress;
  }

  /**
   * Reloads data model from its storage.
   * 
   * @throws ResourceDataModelException
   */
  @Override
  public void refresh() throws ResourceDataModelException
  {
    // A refresh during a save would reload contents that are being written, so it is skipped and
    // the in-memory model stays as it is.
    if (isSaveOperationInProgress())
    {
      return;
    }
    List<Throwable> problems = new ArrayList<Throwable>(); 
    try
    {
      int retry = 2;
      while(retry>0)
      {
        try
        {
          doRefresh();
          // Retry is cleared before the stamp is read, so a failure in getModificationStamp is
          // wrapped by the Throwable branch and not retried.
          retry=0;
          modificationStamp = getStorage().getModificationStamp();
        }
        catch(ResourceDataModelException ex)
        {
          // Only the first failure may trigger a resync. If the storage was out of sync and
          // refreshLocal succeeded, the loop runs exactly one more time. A second failure, or any
          // other cause, is recorded and rethrown.
          if (retry == 2 && synchronizeWithFileSystemIfOutOfSynch(ex))
          {
            --retry;
          }
          else
          {
            problems.add(ex);
            throw ex;
          }
        }
        catch(Throwable ex)
        {
          problems.add(ex);
          throw new ResourceDataModelException(ex);
        }
      }
    }
    finally
    {
      // This runs on success too, with an empty list, so markers left from an earlier failed
      // refresh get cleared.
      reportRefreshProblems(problems);
    }
  }

  private void reportRefreshProblems(final List<Throwable> problems)
  {
    try
    {
      // Markers are only read or written on an existing resource.
      if (!existsResource())
      {
        return;
      }
      IMarker oldMarkers[] = getStorage().findMarkers(REFRESH_PROBLEM_MARKER_ID, false, IResource.DEPTH_ZERO);
      // The workspace operation runs only when there is something to add or remove.
      if (problems.size()>0 || oldMarkers.length > 0)
      {
        provider.getApplicationConfigurationManager().getResourcePersistencyService().run(monitor ->
        {
          clearRefreshProblems();
          for (Throwable problem : problems)
          {
            reportRefreshProblem(problem);
          }
        }, null, 0, null);
      }
    }
    catch (CoreException ex)
    {
      LOGGER.error("Can not report refresh problems.", ex);
    }    
  }

  protected boolean existsResource()
  {
    if (getStorage().isResource() && getStorage().exists())
    {
      return true;
    }
    return false;
  }

  /**
   * Each problem becomes one error marker. A failure here is logged, and the remaining problems
   * are still reported.
   */
  private void reportRefreshProblem(Throwable problem)
  {
    try
    {
      IMarker marker = getStorage().createMarker(REFRESH_PROBLEM_MARKER_ID);
      marker.setAttribute(IMarker.MESSAGE, problem.getMessage());
      marker.setAttribute(IMarker.LOCATION, getStorage().getName());
      marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
    }
    catch (CoreException ex)
    {
      LOGGER.error("Can not add refresh problem markers", ex);
    }    
  }

  private void clearRefreshProblems()
  {
    try
    {
      getStorage().deleteMarkers(REFRESH_PROBLEM_MARKER_ID, false, IResource.DEPTH_ZERO);
    }
    catch (CoreException ex)
    {
      LOGGER.error("Can not clear refresh problem markers", ex);
    }     
  }
  
  /**
   * This returns true only for a CoreException carrying IResourceStatus.OUT_OF_SYNC_LOCAL, and
   * only when the resource tree is not locked, because a locked tree does not allow refreshLocal.
   * If the refresh itself fails, it returns false and the caller rethrows the original exception.
   */
  private boolean synchronizeWithFileSystemIfOutOfSynch(ResourceDataModelException ex)
  {
    Throwable cause;
    CoreException coreEx;
    IStatus status;
    if ((cause = ex.getCause()) instanceof CoreException &&
        (coreEx = (CoreException)cause) != null &&
        (status = coreEx.getStatus()) instanceof IResourceStatus)
    {
      IResourceStatus resourceStatus = (IResourceStatus)status;
      if (resourceStatus.getCode() == IResourceStatus.OUT_OF_SYNC_LOCAL &&
          !provider.isResourceTreeLocked())
      {
        try
        {
          getStorage().refreshLocal(IResource.DEPTH_INFINITE);
          return true;
        }
        catch (CoreException ex1)
        {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * Saves the data model to its storage.
   * 
   * @throws ResourceDataModelException
   */
  protected void save() throws ResourceDataModelException
  {
    // This flag makes refresh() a no-op and isSynchron() false until the finally block resets it,
    // whether the save succeeds or fails.
    this.saveOperationInProgress = true;
    try
    {
      provider.getApplicationConfigurationManager().getResourcePersistencyService().run(monitor ->
      {
        try
        {
          doSave();
          // The runtime sync runs inside the same workspace operation and before the stamp is
          // taken, so its effects belong to this save.
          if (this instanceof PostRdmIOSync)
          {
            PostRdmIOSync syncer = (PostRdmIOSync)this;
            syncer.synchronizeWithRuntimeConfig();
          }
          // Recording the stamp after writing keeps isSynchron() true for changes made by this
          // model itself.
          modificationStamp = getStorage().getModificationStamp();
        }
        catch (ResourceDataModelException ex)
        {
          // Tunnel the exception through the workspace operation.
          throw EclipseUtil.createCoreException(ex);
        }
      });
    }
    catch (CoreException ex)
    {
      // The ResourceDataModelException wrapped inside the operation is recovered here. Any other
      // CoreException is wrapped in a new ResourceDataModelException.
      throw (ResourceDataModelException)EclipseUtil.getTunneledOrGivenException(ex,
              new ResourceDataModelException(ex));
    }
    finally
    {
      saveOperationInProgress = false;
    }
  }

  /**
   * Returns <code>true</code> if resource may be modified.
   * 
   * @throws ResourceDataModelException
   */
  @Override
  public boolean canModify(Object context) throws ResourceDataModelException
  {
    if (isImmutable())
    {
      return false;
    }
    // Only read-only files are deferred to the provider. A read-only storage that is not a file
    // counts as modifiable.
    if (getStorage().isReadOnly() &&
        getStorage().isFile())
    {
      return provider.canModify((IFile)getResource(), context);
    }
    return true;
  }

  @Override
  public boolean isImmutable()
  {
    return getStorage().isImmutable();
  }
  
  public IResourceDataModelProvider<?,?> getProvider()
  {
    return provider;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isSynchron()
  {
    // This is false while saving, when the storage differs from the file system, or when the stamp
    // changed since the last load or save. The initial -1 keeps it false until the first
    // successful refresh or save.
    if (!isSaveOperationInProgress() &&
        this.getStorage().isSynchronized(IResource.DEPTH_ONE) &&
        this.getStorage().getModificationStamp()==modificationStamp)
    {
      return true;
    }
    return false;
  }

  /**
   * Implementation of the synchronized refresh.
   * 
   * @throws ResourceDataModelException
   */
  @SneakyThrows
  protected void doRefresh() throws ResourceDataModelException
  {
    try
    {
      // The stream is closed before any failure is wrapped. Every exception from load, IOException
      // included, becomes a ResourceDataModelException naming the storage.
      try (InputStream in = getStorage().getContents())
      {
        load(in);
      }
    }
    catch(Exception ex)
    {
      throw new ResourceDataModelException("Could not load " + getStorage().getName(), ex);
    }
  }

  /**
   * Loads this data model from supplied stream. <br/>
   * Subclasses should overwrite this method to provide the loading. <br/>
   * <br/>
   * Called from {@link #doRefresh()} to read the data model.
   * 
   * @param in the {@link InputStream} to read the data from.
   * @throws IOException
   * @throws ResourceDataModelException
   */
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    // subclasses are encouraged to override this method instead of #doRefresh to provide easy loading from provided stream.
  }

  /**
   * Implements the synchronized save.
   * 
   * @throws ResourceDataModelException
   */
  @SneakyThrows
  protected void doSave()
  {
    try
    {
      try (OutputStream out = getStorage().getContentOutputStream())
      {
        write(out);
      }
    }
    catch(Exception ex)
    {
      throw new ResourceDataModelException("Could not save '" + getStorage().getFullPath()+"'", ex);
    }
  }

  /**
   * Subclasses should overwrite this to provide easy saving to supplied stream.<br/>
   * <br/>
   * Called from {@link #doSave()} to persist the data model.
   * 
   * @param out the {@link OutputStream} to write the data into.
   * @throws IOException
   * @throws ResourceDataModelException
   */
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    // subclasses are encouraged to override this method instead of #doSave to gain easy persisting control.
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean equals(Object obj)
  {
    return equalsInternal(obj);
  }

  /**
   * Subclasses should overwrite this to provide internal comparison.
   * 
   * @param obj the object to compare data model with
   * @return <code>true</code> if <code>obj</code> is of exactly this class and uses an equal storage.
   */
  protected boolean equalsInternal(Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    if (obj != null && this.getClass() == obj.getClass())
    {
      AbstractResourceDataModel other = (AbstractResourceDataModel)obj;
      return getStorage().equals(other.getStorage()) ? true : false;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int hashCode()
  {
    // This is kept consistent with equalsInternal, which compares only the storage.
    return hashCodeInternal();
  }

  /**
   * Subclasses should overwrite this to provide internal hashcode.
   * 
   * @return the hashcode for this data model.
   */
  protected int hashCodeInternal()
  {
    return getStorage().hashCode();
  }
}
