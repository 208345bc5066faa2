/*
 * Holds a library's identity, version, provider, description and ordered list of required
 * libraries, read from a Maven POM and written back to one. load parses the stream with
 * MavenPomLoader, keeps the parse result and its Maven Model, and translates that model into a
 * Library. Every setter and list edit changes only that Library and then calls setChanged. write
 * first folds the Library into the kept Model, or builds a new Model when no resource exists yet,
 * and then serialises it with MavenXpp3Writer. Required entries are handed out as
 * LibrarySpecificationConfiguration wrappers, built anew on each call around the
 * LibrarySpecification objects in the list.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.library.LibraryDependencyResolver;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.library.internal.model.Library;
import ch.veltavan.ivy.library.internal.model.LibrarySpecification;
import ch.veltavan.ivy.library.internal.model.LibraryVersionSpecification;
import ch.veltavan.ivy.library.internal.model.MavenPomLoader;
import ch.veltavan.ivy.library.internal.model.ModelIdAdapter;
import ch.veltavan.ivy.library.internal.model.ModelVersionAdapter;
import ch.veltavan.ivy.library.maven.ParseResult;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;

/**
 * <pre>
 * The class provides the possibility to read and write the dependencies to a library inside a pom.xml.
 * 
 * If the pom.xml does not exist yet, it will be created when requested to do the first write.
 * 
 * Additionally the original parse model will be kept in order to write only the changes to the same model regarding to the library manager's data model.
 * Means everything else stays the same in the pom.xml.
 * </pre>
 */
public class LibraryConfiguration extends AbstractSavableResourceDataModel implements ILibraryConfiguration
{
  /**
   * The library manager's view of the POM; every getter and setter here reads or changes this
   * object, and write translates it back into pomModel.
   */
  private Library data = new Library();
  /**
   * Maven model from the last load; write merges data into it, or replaces it when no resource
   * exists.
   */
  private Model pomModel = new Model();
  /**
   * Stays ParseResult.NONE until load runs; exposed through getPomParseResult.
   */
  private ParseResult parseResult = ParseResult.NONE;

  public LibraryConfiguration(IDataModelStorage storage, ILibraryConfigurationManager manager)
  {
    // The manager is cast to LibraryConfigurationManager, so any other
    // ILibraryConfigurationManager implementation fails here with ClassCastException.
    super(storage, (LibraryConfigurationManager)manager);
  }

  @Override
  public void load(InputStream in) throws IOException
  {
    try
    {
      // The model comes from the parse result and data is derived from that model, so after a
      // successful load all three fields describe the same POM.
      parseResult = new MavenPomLoader().loadResult(in);
      pomModel = parseResult.model();
      data = new PomModelTranslator(pomModel).toLibrary();
    }
    catch (XmlPullParserException ex)
    {
      // Only XML parse failures are wrapped here, with the project-relative path in the message;
      // an IOException propagates unchanged.
      throw new ResourceDataModelException("Cannot read library file " + getStorage().projectRelativePath(), ex);
    }
  }

  @Override
  public ILibrarySpecificationConfiguration findRequiredLibrarySpecification(ID groupIdAndId)
  {
    // Builds a wrapper for each entry in list order until the ID matches, so the first matching
    // entry wins; null when none matches or the list is empty.
    for (LibrarySpecification requiredLibrary : data.getRequiredLibraries())
    {
      LibrarySpecificationConfiguration librarySpecificationConfiguration = new LibrarySpecificationConfiguration(this,
              requiredLibrary);
      if (librarySpecificationConfiguration.getId().equals(groupIdAndId))
      {
        return librarySpecificationConfiguration;
      }
    }
    return null;
  }

  @Override
  public void write(OutputStream out) throws IOException
  {
    // Edits only touch data, so pomModel must be brought up to date before it is serialised.
    updatePomSerializationModelFromLibrary();
    MavenXpp3Writer pomWriter = new MavenXpp3Writer();
    pomWriter.write(out, pomModel);
  }

  private void updatePomSerializationModelFromLibrary()
  {
    // A null or missing resource is treated as a first write: the Library is turned into a new
    // Model and the one from the last load is discarded.
    if (resource() != null && resource().exists())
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

  @Override
  public ILibrarySpecificationConfiguration addRequiredLibrarySpecification(ILibraryConfiguration library)
  {
    // The given library's ID becomes the new entry's group and id.
    API.checkNotNull(library, "library");
    LibrarySpecification spec = toSpec(library.getId());
    // Example: this library at 2.1.0 adding a library also at 2.1.0 stores "${project.version}";
    // adding one at 2.0.0 stores "2.0.0".
    var version = selectVersion(getVersion(), library.getVersion());
    var strict = LibraryVersionSpecification.of(version.getRaw());
    spec.setVersion(strict);
    return addRequiredLib(spec);
  }

  /**
   * Returns a reference to the maven property ${project.version} if the dependency has the same
   * version as this library, otherwise the version of the dependency.
   */
  private static Version selectVersion(Version mine, Version wsDependency)
  {
    // Equality is decided by Version.compareTo, not by comparing raw text.
    if (mine.compareTo(wsDependency) == 0)
    {
      return new Version("${project.version}");
    }
    return wsDependency;
  }

  @Override
  public ILibrarySpecificationConfiguration addRequiredLibrarySpecification(ID id)
  {
    // The entry gets only group and id, with no version or bounds.
    return addRequiredLib(toSpec(id));
  }

  private static LibrarySpecification toSpec(ID id)
  {
    LibrarySpecification specification = new LibrarySpecification();
    specification.setGroupId(id.groupId());
    specification.setId(id.id());
    return specification;
  }

  private ILibrarySpecificationConfiguration addRequiredLib(LibrarySpecification spec)
  {
    // Appended at the end without a duplicate check; adding the same ID twice gives two entries,
    // and findRequiredLibrarySpecification returns the earlier one.
    this.data.getRequiredLibraries().add(spec);
    setChanged(this);
    return new LibrarySpecificationConfiguration(this, spec);
  }

  @Override
  public ID getId()
  {
    // ID and version are derived from data on each call, so they reflect the setters at once.
    return ModelIdAdapter.adapt(data);
  }

  @Override
  public String getProviderName()
  {
    return data.getProvider();
  }

  @Override
  public List<ILibrarySpecificationConfiguration> getRequiredLibrarySpecifications()
  {
    // Fresh wrappers in a new list; Stream.toList gives an unmodifiable list, so adds, removals
    // and moves must go through this class.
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
    // Removes by the wrapped LibrarySpecification via List.remove(Object); the argument must be a
    // LibrarySpecificationConfiguration, and setChanged runs whether or not an entry was removed.
    this.data.getRequiredLibraries().remove(((LibrarySpecificationConfiguration)librarySpecification).getData());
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
    // Only the raw text of the version is stored.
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
    // Two configurations are equal when ID and version match; provider, description and required
    // libraries are not compared.
    if (!(obj instanceof LibraryConfiguration))
    {
      return false;
    }
    LibraryConfiguration other = (LibraryConfiguration)obj;
    return new EqualsBuilder()
            .append(getId(), other.getId())
            .append(getVersion(), other.getVersion())
            .isEquals();
  }

  @Override
  public int hashCodeInternal()
  {
    // Built from the ID and the raw version string held in data.
    return new HashCodeBuilder()
            .append(getId())
            .append(this.data.getVersion())
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return "Library Configuration [id=" + this.getId() + " version=" + this.getVersion() + "]";
  }

  @Override
  public void moveDownRequiredLibrarySpecification(
          ILibrarySpecificationConfiguration librarySpecification)
  {
    // Example: with [A, B, C], moving B removes index 1 and reinserts at 2, giving [A, C, B];
    // moving C, the last entry, or an entry not in the list changes nothing.
    var specData = ((LibrarySpecificationConfiguration)librarySpecification).getData();
    int index = this.data.getRequiredLibraries().indexOf(specData);
    if (index < 0 || index >= this.data.getRequiredLibraries().size() - 1)
    {
      // either not in list or already last in list
      return;
    }
    this.data.getRequiredLibraries().remove(index);
    this.data.getRequiredLibraries().add(index + 1, specData);
    setChanged(this);
  }

  @Override
  public void moveUpRequiredLibrarySpecification(ILibrarySpecificationConfiguration librarySpecification)
  {
    // Example: with [A, B, C], moving B gives [B, A, C]; moving A, the first entry, or one not
    // found (index -1) returns without a change.
    var specData = ((LibrarySpecificationConfiguration)librarySpecification).getData();
    int index = this.data.getRequiredLibraries().indexOf(specData);
    if (index <= 0 || index >= this.data.getRequiredLibraries().size())
    {
      // either first in list or not in list
      return;
    }
    this.data.getRequiredLibraries().remove(index);
    this.data.getRequiredLibraries().add(index - 1, specData);
    setChanged(this);
  }

  @Override
  public LibraryDependencyResolver dependencies(List<ProjectModel> scope)
  {
    // A new resolver over this library and the given projects on each call.
    return new LibraryDependencyResolver(this, scope);
  }

}
