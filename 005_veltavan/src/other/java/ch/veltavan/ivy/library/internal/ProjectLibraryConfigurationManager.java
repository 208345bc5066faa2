/*
 * Loads and creates library configurations stored as pom.xml files in a project by plugging into
 * the resource data model framework of its base class. createLibrary asks the base class for a new
 * model named "pom" at the project root, passing the group id and artifact id as extra creation
 * parameters, and saves it at once. New libraries start at version 1.0.0-SNAPSHOT and are refused
 * when the file already exists. Added resources are loaded right away, and load failures are
 * logged rather than thrown.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.library.LibraryExistsAlreadyException;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.util.stream.Stream;

/**
 * Manages the {@code pom.xml} library configuration files in a AXON.IVY project.
 */
public class ProjectLibraryConfigurationManager extends AbstractProjectResourceDataModel<ILibraryConfiguration> implements IProjectLibraryConfigurationManager
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProjectLibraryConfigurationManager.class);

  public ProjectLibraryConfigurationManager(LibraryConfigurationManager configFactory, ProjectModel project)
  {
    super(configFactory, project);
  }

  @Override
  protected ILibraryConfiguration createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter)
  {
    // The parameters are read by position, [0] group id and [1] artifact id, as createLibrary
    // passes them; any other order or type fails with a cast or index exception.
    String groupId = (String) additionalCreationParameter[0];
    String id = (String) additionalCreationParameter[1];

    // Throws rather than overwriting a library configuration that is already there.
    if (storage.exists())
    {
      throw new LibraryExistsAlreadyException(project());
    }
    // The cast assumes the provider is the LibraryConfigurationManager given to the constructor.
    var library = new LibraryConfiguration(storage, (LibraryConfigurationManager) getProvider());
    library.setId(new ID(groupId, id));
    library.setVersion(new Version("1.0.0-SNAPSHOT"));
    return library;
  }
  
  @Override
  protected String getResourceFileExtension()
  {
    return ".xml";
  }

  @Override
  protected ILibraryConfiguration readDataModelFor(IDataModelStorage storage)
  {
    var library = new LibraryConfiguration(storage, (LibraryConfigurationManager) getProvider());
    // Loads the content from storage before the model is handed out.
    library.refresh();
    return library;
  }

  @Override
  protected void dataModelResourceAdded(Resource dataModelResource)
  {
    super.dataModelResourceAdded(dataModelResource);
    try
    {
      // Called only to load the model as soon as the resource appears; the returned model is
      // discarded.
      getDataModelFor(dataModelResource);
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("Could not load library configuration " + dataModelResource.path(), ex);
    }
  }
  
  @Override
  public ILibraryConfiguration createLibrary(String groupId, String id)
  {
    var library = createNewDataModelFor(project().fs().root(),"pom", groupId, id);
    // Saved immediately, so the storage exists right after creation.
    library.save();
    return library;
  }

  @Override
  public Stream<ILibraryConfiguration> getDataModels(FolderResource folder)
  {
    // Once models are loaded, the loaded models are returned and the folder argument is not used.
    if (areModelsLoaded())
    {
      return getLoadedDataModels();
    }
    return super.getDataModels(folder);
  }
}
