/*
 * Manages persistence.xml in one project's config folder. initialize creates the file with a
 * default model, each parsed config model is cached, and the class is the JAXB bridge that
 * ProcessDataPersistenceConfig calls to load and save the Persistence tree. The marshaller is
 * built once per manager and writes a schema location hint, and a new model has only its JPA
 * version set.
 */
package ch.veltavan.ivy.process.data.persistence.datamodel.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfig;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProjectProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.persistence.model.ObjectFactory;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectConfigResourceDataModel;
import ch.veltavan.xml.SimpleJaxbMarshaller;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class ProjectProcessDataPersistenceConfigManager extends AbstractProjectConfigResourceDataModel<IProcessDataPersistenceConfig>
        implements IProjectProcessDataPersistenceConfigManager 
{
  /**
   * Written as the version attribute of every default model; the schema location below names the
   * matching schema file.
   */
  private static final String JPA_VERSION = "2.2";
  private static final String NAMESPACE = "http://xmlns.jcp.org/xml/ns/persistence";
  private static final String SCHEMA_LOCATION = "http://xmlns.jcp.org/xml/ns/persistence/persistence_2_2.xsd";

  /**
   * One marshaller per instance, shared by every load and save for this project.
   */
  private final SimpleJaxbMarshaller<Persistence> marshaller = createMarshaller();

  protected ProjectProcessDataPersistenceConfigManager(IResourceDataModelProvider<IProjectProcessDataPersistenceConfigManager, IProcessDataPersistenceConfig> provider,
          IProcessModelVersion pmv, IProject project)
  {
    super(provider, pmv, project);
  }

  /**
   * Binds JAXB to the generated model package through this class's loader, and sets the schema
   * location as the pair of namespace, space and location that JAXB expects.
   */
  public static SimpleJaxbMarshaller<Persistence> createMarshaller()
  {
    return new SimpleJaxbMarshaller<>("ch.veltavan.ivy.process.data.persistence.model",
            ProjectProcessDataPersistenceConfigManager.class.getClassLoader())
    {
      @Override
      protected void configureMarshaller(Marshaller jaxbMarshaller) throws JAXBException
      {
        // Keeps the base configuration before the schema location is added.
        super.configureMarshaller(jaxbMarshaller);
        jaxbMarshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, NAMESPACE + " " + SCHEMA_LOCATION);
      }
    };
  }

  @Override
  protected IProcessDataPersistenceConfig createNewDataModel(IDataModelStorage storage,
          Object... additionalCreationParameter) throws ResourceDataModelException
  {
    return new ProcessDataPersistenceConfig(storage, this);
  }

  @Override
  protected String getResourceFileExtension()
  {
    return File.EXT;
  }

  @Override
  protected IProcessDataPersistenceConfig readDataModelFor(IDataModelStorage storage)
  {
    // Reading builds a fresh config and refreshes it from storage, whereas createNewDataModel
    // returns one that holds only the default model.
    ProcessDataPersistenceConfig persistenceConfig = new ProcessDataPersistenceConfig(storage, this);
    persistenceConfig.refresh();
    return persistenceConfig;
  }

  @Override
  protected boolean shouldCacheDataModel(IProcessDataPersistenceConfig dataModel)
  {
    return true;
  }

  @Override
  public void initialize(Object... initParams) throws ResourceDataModelException
  {
    IFolder configFolder = getProject().getFolder("config");
    // Creates and saves a default file only when persistence.xml is missing, so an existing file
    // is never overwritten.
    if (!configFolder.getFile(File.FULL).exists())
    {
      IProcessDataPersistenceConfig rdm = createNewDataModelFor(configFolder, File.NAME);
      rdm.save();
    }
  }

  @Override
  public IProcessDataPersistenceConfig getPersistenceConfig()
  {
    return getDataModelFor(getPersistenceConfigFile());
  }

  private IFile getPersistenceConfigFile()
  {
    // The same config/persistence.xml path that initialize checks.
    return getProject().getFolder("config").getFile(File.FULL);
  }

  public Persistence load(InputStream inputStream) throws JAXBException
  {
    return marshaller.load(inputStream);
  }

  public void save(Persistence model, OutputStream outputStream) throws JAXBException
  {
    marshaller.save(model, outputStream);
  }

  public Persistence createDefaultModel()
  {
    // Contains no persistence units; callers add them through ProcessDataPersistenceConfig.
    Persistence persistence = new ObjectFactory().createPersistence();
    persistence.setVersion(JPA_VERSION);
    return persistence;
  }

  public interface File
  {
    String NAME = "persistence";
    String EXT = ".xml";
    /**
     * Gives persistence.xml, used both for the file lookup and by the provider to recognise
     * resources.
     */
    String FULL = NAME + EXT;
  }
}
