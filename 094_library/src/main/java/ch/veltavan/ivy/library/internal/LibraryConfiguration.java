/*
 * Holds one project's library definition, backed by its Maven pom.xml. load parses the stream into
 * a Maven Model, keeps the parse result, and translates the model into the Library that every
 * getter and setter works on; write turns that Library back into the Model and serializes it. Each
 * mutator edits the Library and then calls setChanged(this) so the resource data model framework
 * knows there is something to save. Required libraries are handed out as
 * LibrarySpecificationConfiguration wrappers around the live specification objects, which is why
 * remove and the move methods unwrap them to find the same instance in the list.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.library.LibraryConfigurationSynchronizer;
import ch.veltavan.ivy.library.LibraryDependencyResolver;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.library.internal.model.Library;
import ch.veltavan.ivy.library.internal.model.LibrarySpecification;
import ch.veltavan.ivy.library.internal.model.LibraryVersionSpecification;
import ch.veltavan.ivy.library.internal.model.MavenPomLoader;
import ch.veltavan.ivy.library.internal.model.ModelIdAdapter;
import ch.veltavan.ivy.library.internal.model.ModelVersionAdapter;
import ch.veltavan.ivy.library.maven.ParseResult;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.framework.PostRdmIOSync;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.resources.IProject;

public class LibraryConfiguration extends AbstractSavableResourceDataModel implements ILibraryConfiguration, PostRdmIOSync
{
  /**
   * Working model read by the getters and edited by the setters; replaced on each load.
   */
  private Library data;
  /**
   * Kept between load and write so that, for an existing file, write merges the Library into this
   * Model instead of rebuilding the pom.
   */
  private Model pomModel;
  private ParseResult parseResult;
  private final IDataModelStorage storage;

  /**
   * Until load runs, the Library and Model are empty and the parse result is ParseResult.NONE. The
   * manager must be a LibraryConfigurationManager, otherwise the cast throws ClassCastException.
   */
  public LibraryConfiguration(IDataModelStorage storage, ILibraryConfigurationManager manager)
  {
    super(storage, (LibraryConfigurationManager) manager);
    this.storage = storage;
    data = new Library();
    pomModel = new Model();
    parseResult = ParseResult.NONE;
  }
  
  private LibraryConfigurationManager getManager()
  {
    return (LibraryConfigurationManager)getProvider();
  }

  @Override
  public void load(InputStream in) throws IOException
  {
    try
    {
      // If loadResult throws, none of the three fields has been reassigned; the parse error is
      // rethrown as ResourceDataModelException naming the file.
      parseResult = new MavenPomLoader().loadResult(in);
      pomModel = parseResult.model();
      data = new PomModelTranslator(pomModel).toLibrary();
    }
    catch(XmlPullParserException ex)
    {
      throw new ResourceDataModelException("Cannot read library file "+getStorage().getFullPath(), ex);
    }
  }

  public void synchronizeWithRuntimeConfig()
  {
    // A no-op unless the manager has auto-synchronization enabled; persistence failures are
    // rethrown as ResourceDataModelException.
    if (!getManager().isAutoSynchronizeEnabled())
    {
      return;
    }
    try
    {
      new LibraryConfigurationSynchronizer(this).synchronize();
    }
    catch(PersistencyException ex)
    {
      throw new ResourceDataModelException(ex);
    }
  }

  @Override
  public ILibrarySpecificationConfiguration findRequiredLibrarySpecification(ID id)
  {
    // Wraps each specification in turn and returns the first whose id equals the given one, or
    // null when none does.
    var specifications = data.getRequiredLibraries();
    for (LibrarySpecification spec : specifications)
    {
      LibrarySpecificationConfiguration candidate = new LibrarySpecificationConfiguration(this, spec);
      if (candidate.getId().equals(id))
      {
        return candidate;
      }
    }
    return null;
  }

  @Override
  public void write(OutputStream out) throws IOException
  {
   // Has to run before serializing, otherwise the written pom would not reflect edits made to the
   // Library.
   updatePomSerializationModelFromLibrary();

   var writer = new MavenXpp3Writer();
   writer.write(out, pomModel);
  }

  private void updatePomSerializationModelFromLibrary()
  {
    // An existing file gets the Library merged into the previously loaded Model; a new file gets a
    // Model built from the Library alone. Storages from LibraryConfigurationFileReader always
    // report that they exist.
    if (getStorage().exists())
    {
      new PomModelTranslator(pomModel).mergeFrom(data);      
    }
    else
    {
      pomModel = PomModelTranslator.createFromLibrary(data);
    }
  }

  public Model getPomModel()
  {
    return pomModel;
  }

  public ParseResult getPomParseResult()
  {
    return parseResult;
  }

  public IDataModelStorage getStorage()
  {
    return storage;
  }

  @Override
  public ILibrarySpecificationConfiguration addRequiredLibrarySpecification(ILibraryConfiguration library)
  {
    API.checkNotNull(library, "library");
    var spec = toSpec(library.getId());
    // Equal versions are stored as the ${project.version} placeholder. For example, this library
    // at 2.0.0 adding one at 2.0.0 stores ${project.version}, while adding one at 1.5.0 stores
    // 1.5.0.
    Version version = selectVersion(getVersion(), library.getVersion());
    var strict = LibraryVersionSpecification.of(version.getRaw());
    spec.setVersion(strict);
    return addRequiredLib(spec);
  }
  
  private static Version selectVersion(Version mine, Version wsDependency)
  {
    if (mine.compareTo(wsDependency) == 0)
    {
      return new Version("${project.version}");
    }
    return wsDependency;
  }

  @Override
  public ILibrarySpecificationConfiguration addRequiredLibrarySpecification(ID id)
  {
    // Sets only group id and id; no version is set on the specification.
    return addRequiredLib(toSpec(id));
  }
  
  private static LibrarySpecification toSpec(ID id)
  {
    var specification = new LibrarySpecification();
    specification.setGroupId(id.groupId());
    specification.setId(id.id());
    return specification;
  }
  
  private ILibrarySpecificationConfiguration addRequiredLib(LibrarySpecification specification)
  {
    // Appended as is, with no lookup for an entry with the same id.
    data.getRequiredLibraries().add(specification);
    setChanged(this);
    return new LibrarySpecificationConfiguration(this, specification);
  }

  @Override
  public ID getId()
  {
    return ModelIdAdapter.adapt(data);
  }

  @Override
  public IProject getEclipseProject()
  {
    return getStorage().getProject();
  }

  @Override
  public String getProviderName()
  {
    return data.getProvider();
  }

  @Override
  public List<ILibrarySpecificationConfiguration> getRequiredLibrarySpecifications()
  {
    return data.getRequiredLibraries().stream()
            .map(spec -> new LibrarySpecificationConfiguration(this, spec))
            .map(spec -> (ILibrarySpecificationConfiguration)spec)
            .toList();
  }

  @Override
  public Version getVersion()
  {
    return ModelVersionAdapter.adapt(data);
  }

  @Override
  public void removeRequiredLibrarySpecification(ILibrarySpecificationConfiguration librarySpecification)
  {
    // Removes by the wrapped specification object. The argument must be a
    // LibrarySpecificationConfiguration, otherwise the cast throws; the change flag is set even
    // when nothing was removed.
    data.getRequiredLibraries().remove(((LibrarySpecificationConfiguration) librarySpecification).getData());
    setChanged(this);
  }

  @Override
  public void setId(ID id)
  {
    data.setGroupId(id.groupId());
    data.setId(id.id());
    setChanged(this);
  }

  @Override
  public void setProviderName(String provider)
  {
    data.setProvider(provider);
    setChanged(this);
  }

  @Override
  public void setVersion(Version version)
  {
    data.setVersion(version.getRaw());
    setChanged(this);
  }
  
  @Override
  public String getDescription()
  {
    return data.getDescription();
  }

  @Override
  public void setDescription(String description)
  {
    data.setDescription(description);
    setChanged(this);
  }

  @Override
  public boolean equalsInternal(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Only id and version are compared, so two configurations with the same coordinates are equal
    // whichever project holds them.
    if (obj instanceof LibraryConfiguration other)
    {
      return new EqualsBuilder()
              .append(getId(), other.getId())
              .append(getVersion(), other.getVersion())
              .isEquals();
    }
    return false;
  }

  @Override
  public int hashCodeInternal()
  {
    return new HashCodeBuilder()
          .append(getId())
          .append(data.getVersion())
          .toHashCode();
  }

  @Override
  public String toString()
  {
    return "Library Configuration [id="+getId()+" version="+getVersion()+"]";
  }

  @Override
  public void moveDownRequiredLibrarySpecification(ILibrarySpecificationConfiguration specification)
  {
    var specData = ((LibrarySpecificationConfiguration) specification).getData();
    int index = data.getRequiredLibraries().indexOf(specData);
    // Moves one step toward the end; the last entry, or a specification not in the list (index
    // -1), stays put. In a list of three, index 1 moves to 2 and index 2 stays.
    if (index >= 0 && index < data.getRequiredLibraries().size() - 1)
    {
      data.getRequiredLibraries().remove(index);
      data.getRequiredLibraries().add(index + 1, specData);
      setChanged(this);
    }
  }

  @Override
  public void moveUpRequiredLibrarySpecification(ILibrarySpecificationConfiguration specification)
  {
    var specData = ((LibrarySpecificationConfiguration) specification).getData();
    int index = data.getRequiredLibraries().indexOf(specData);
    // Mirror of moveDown: index 0 and an absent specification are left alone. In a list of three,
    // index 2 moves to 1.
    if (index > 0 && index < data.getRequiredLibraries().size())
    {
      data.getRequiredLibraries().remove(index);
      data.getRequiredLibraries().add(index - 1, specData);
      setChanged(this);
    }
  }

  @Override
  public boolean matches(ILibrary runtimeLibrary)
  {
    // A null runtime library never matches; otherwise both the runtime id and the qualified
    // version must be equal.
    if (runtimeLibrary == null)
    {
      return false;
    }
    if (ObjectUtils.notEqual(runtimeLibrary.getId(), getId().toRuntimeId()))
    {
      return false;
    }
    if (ObjectUtils.notEqual(runtimeLibrary.getQualifiedVersion(), getVersion().toRuntimeVersion()))
    {
      return false;
    }
    return true;
  }
  
  @Override
  public LibraryDependencyResolver dependencies()
  {
    // A new resolver over this configuration is created on every call.
    return new LibraryDependencyResolver(this);
  }

}
