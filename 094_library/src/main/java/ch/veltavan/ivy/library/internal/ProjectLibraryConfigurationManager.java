/*
 * Manages the library configuration of a single project as a cached, resource-backed data model.
 * New configurations are created from a group ID and an ID and start at version 1.0.0-SNAPSHOT;
 * existing ones are loaded from their storage through refresh. Resource events keep things in
 * step: an added resource is loaded right away, and a removed one also deletes the library from
 * the process model version.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.library.LibraryExistsAlreadyException;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ProjectLibraryConfigurationManager extends
        AbstractProjectResourceDataModel<ILibraryConfiguration> implements
        IProjectLibraryConfigurationManager
{
  private static final Logger LOGGER = Logger
          .getPackageLogger(ProjectLibraryConfigurationManager.class);

  public ProjectLibraryConfigurationManager(
          LibraryConfigurationManager manager, IProcessModelVersion pmv,
          IProject project)
  {
    super(manager, pmv, project);
  }

  @Override
  protected ILibraryConfiguration createNewDataModel(IDataModelStorage storage,
          Object... additionalCreationParameter)
  {
    // The extra creation parameters have to be the group ID and then the ID, both as strings;
    // createLibrary passes them in this order.
    String groupId = (String) additionalCreationParameter[0];
    String id = (String) additionalCreationParameter[1];
    // Creating a configuration over storage that already exists fails rather than overwriting it.
    if (storage.exists())
    {
      throw new LibraryExistsAlreadyException(getProject());
    }
    // The provider is cast to LibraryConfigurationManager, so any other provider type throws a
    // ClassCastException here.
    LibraryConfiguration library = new LibraryConfiguration(storage,
            (LibraryConfigurationManager) getProvider());
    library.setId(new ID(groupId, id));
    library.setVersion(new Version("1.0.0-SNAPSHOT"));
    return library;
  }

  protected String getResourceFileExtension()
  {
    return ".xml";
  }

  @Override
  protected ILibraryConfiguration readDataModelFor(IDataModelStorage storage)
  {
    LibraryConfiguration library = new LibraryConfiguration(storage,
            (LibraryConfigurationManager) getProvider());
    // A newly built configuration holds no data until refresh reads it from the storage.
    library.refresh();
    return library;
  }

  @Override
  protected boolean shouldCacheDataModel(ILibraryConfiguration dataModel)
  {
    // Every configuration is cached, whatever its content.
    return true;
  }

  public void initialize(Object... initParams)
  {
  }

  @Override
  protected void dataModelResourceRemoved(IResource dataModelResource,
          ILibraryConfiguration dataModel)
  {
    super.dataModelResourceRemoved(dataModelResource, dataModel);
    try
    {
      IProcessModelVersion pmv = getProcessModelVersion();
      // The library is deleted only when the process model version still has one, so a second
      // removal event does not attempt to delete it again.
      if (pmv.getLibrary() != null)
      {
        pmv.deleteLibrary();
      }
    }
    catch (PersistencyException ex)
    {
      // A failed deletion is logged and not rethrown, so handling of the resource event carries
      // on.
      LOGGER.error("Could not delete library", ex);
    }
  }

  @Override
  protected void dataModelResourceAdded(IResource dataModelResource)
  {
    super.dataModelResourceAdded(dataModelResource);
    try
    {
      // Loads the new configuration at once so that it reaches the cache; a load failure is logged
      // instead of being passed on.
      getDataModelFor(dataModelResource);
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("Could not load library configuration " +
              dataModelResource.getFullPath().toPortableString(), ex);
    }
  }

  @Override
  public ILibraryConfiguration createLibrary(String groupId, String id)
  {
    ILibraryConfiguration lib = createNewDataModelFor(getProject(), "pom",
            new Object[] {groupId, id});
    // The configuration is saved right after it is created, so the new library is written to its
    // storage before it is returned.
    lib.save();
    return lib;
  }

}
