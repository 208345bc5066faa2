/*
 * Per-project manager that creates, loads and caches EventMappingSet instances for files with the
 * ".eventmappings" extension. It passes its provider on to each set.
 */
package ch.veltavan.ivy.richdialog.config.internal.eventmapping;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

class ProjectEventMappingSetManager extends
        AbstractProjectResourceDataModel<IEventMappingSet>
{
  ProjectEventMappingSetManager(EventMappingSetManager manager, IProcessModelVersion processModelVersion, IProject project)
  {
    super(manager, processModelVersion, project);
  }

  @Override
  protected IEventMappingSet createNewDataModel(IDataModelStorage storage, IProgressMonitor monitor,
          Object... additionalCreationParameter) throws ResourceDataModelException
  {
    // Creation refuses storage that already exists. The returned set starts empty and is not
    // written until it is saved.
    if (storage.exists())
    {
      throw new ResourceDataModelException("Library already exists");
    }
    EventMappingSet eventMapping = new EventMappingSet(storage, (EventMappingSetManager)getProvider());
    return eventMapping;
  }

  protected String getResourceFileExtension()
  {
    return ".eventmappings";
  }

  public void initialize(IProgressMonitor monitor, Object... initParams)
  {
  }

  @Override
  protected IEventMappingSet readDataModelFor(IDataModelStorage storage, IProgressMonitor monitor)
          throws ResourceDataModelException
  {
    // Unlike creation, reading calls refresh at once so the set holds the file's mappings. Read
    // errors propagate as ResourceDataModelException.
    EventMappingSet eventMapping =  new EventMappingSet(storage, (EventMappingSetManager)getProvider());
    eventMapping.refresh();
    return eventMapping;
  }

  @Override
  protected boolean shouldCacheDataModel(IEventMappingSet dataModel)
  {
    // Every loaded set is kept in the cache.
    return true;
  }
  
}
