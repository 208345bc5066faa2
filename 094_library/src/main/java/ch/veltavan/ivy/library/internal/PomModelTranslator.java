/*
 * Converts in both directions between a Maven POM model and the internal Library model. The
 * toLibrary method reads name, coordinates, provider and iar dependencies from the POM, while
 * mergeFrom writes a Library's data into an existing POM and keeps any dependencies it does not
 * manage. The createFromLibrary method builds a fresh POM by merging first and then adding the
 * build plugin, the parent, the API dependency and the repositories. Only dependencies of type iar
 * that have compile scope or no scope are treated as library references, and the reading, updating
 * and pruning steps all use that same rule.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.library.internal.model.Library;
import ch.veltavan.ivy.library.internal.model.LibrarySpecification;
import ch.veltavan.ivy.library.internal.model.ModelIdAdapter;
import ch.veltavan.ivy.library.internal.model.ModelVersionAdapter;
import ch.veltavan.ivy.library.maven.IvyApiDependency;
import ch.veltavan.ivy.library.maven.IvyProjectParent;
import ch.veltavan.ivy.library.maven.IvyPublicRepo;
import ch.veltavan.ivy.library.maven.LibraryAdapter;
import ch.veltavan.ivy.library.maven.MavenCentralRepo;
import ch.veltavan.ivy.library.maven.PomAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.model.Build;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Organization;
import org.apache.maven.model.Parent;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.Repository;

public class PomModelTranslator
{
  /**
   * Model version written into every POM that mergeFrom touches.
   */
  static final String POM_MODEL_VERSION = "4.0.0";
  static final String IAR_PACKAGING = "iar";
  static final String COMPILE = "compile";
  static final String SNAPSHOT_QUALIFIER = "SNAPSHOT";

  private final Model pomModel;

  public PomModelTranslator(Model pomModel)
  {
    API.checkParameterNotNull(pomModel, "pomModel");
    this.pomModel = pomModel;
  }

  public Library toLibrary()
  {
    var library = new Library();
    library.setGroupId(getGroupId());
    library.setId(pomModel.getArtifactId());
    library.setName(pomModel.getName());
    library.setDescription(pomModel.getDescription());
    library.setVersion(getVersion());

    library.setProvider(readProvider());
    library.setDescription(pomModel.getDescription());
    library.getRequiredLibraries().addAll(readDependencies());
    return library;
  }

  private String getGroupId()
  {
    // A POM may leave out its own groupId and inherit the one from its parent, so the parent's
    // value is used as a fallback; the result is null when neither is set.
    var groupId = pomModel.getGroupId();
    if (groupId != null)
    {
      return groupId;
    }
    var parent = pomModel.getParent();
    if (parent == null)
    {
      return null;
    }
    return parent.getGroupId();
  }

  private String getVersion()
  {
    // Falls back to the parent's version in the same way as getGroupId, returning null when
    // neither the POM nor its parent gives one.
    var version = pomModel.getVersion();
    if (version != null)
    {
      return version;
    }
    var parent = pomModel.getParent();
    if (parent == null)
    {
      return null;
    }
    return parent.getVersion();
  }

  private String readProvider()
  {
    var organization = pomModel.getOrganization();
    // The organization name in the POM holds the library's provider; with no organization element
    // there is no provider.
    if (organization == null)
    {
      return null;
    }
    return organization.getName();
  }

  private List<LibrarySpecification> readDependencies()
  {
    var librarySpecifications = new ArrayList<LibrarySpecification>();
    if (pomModel.getDependencies() != null)
    {
      for (org.apache.maven.model.Dependency dependency : pomModel.getDependencies())
      {
        // Non-iar dependencies and iar dependencies with any scope other than compile are left
        // out, so only library references become required libraries.
        if (isManagedIarDependency(dependency))
        {
          librarySpecifications.add(LibraryAdapter.getDependency(dependency));
        }
      }
    }
    return librarySpecifications;
  }

  /**
   * Builds a new POM for a library; the steps run in this order so that the API dependency, which
   * is added after mergeFrom has pruned dependencies, is not removed.
   */
  public static Model createFromLibrary(Library library)
  {
    Model pomModel = new Model();

    var pomModelTranslator = new PomModelTranslator(pomModel);
    pomModelTranslator.mergeFrom(library);
    pomModelTranslator.addIvyBuildPlugin();
    pomModelTranslator.addParent();
    pomModelTranslator.addIvyApi();
    pomModelTranslator.addRepos();
    
    return pomModel;
  }

  private void addIvyBuildPlugin()
  {
    var build = new Build();
    var plugin = new Plugin();
    plugin.setGroupId("com.axonivy.ivy.ci");
    plugin.setArtifactId("project-build-plugin");
    build.addPlugin(plugin);
    pomModel.setBuild(build);
  }

  public void mergeFrom(Library library)
  {
    pomModel.setModelVersion(POM_MODEL_VERSION);

    var pkg = pomModel.getPackaging();
    // A packaging that already begins with iar is kept as it is, and any other value is replaced
    // by iar.
    if (!pkg.startsWith(IAR_PACKAGING))
    {
      pomModel.setPackaging(IAR_PACKAGING);
    }

    // Group and artifact IDs are overwritten on each merge, so the POM always takes the library's
    // coordinates.
    var id = ModelIdAdapter.adapt(library);
    pomModel.setGroupId(id.groupId());
    pomModel.setArtifactId(id.id());
    pomModel.setName(library.getName());

    var version = ModelVersionAdapter.adapt(library);
    pomModel.setVersion(PomAdapter.getVersion(version));
    updateDescription(library);
    updateProvider(library);
    updateDependencies(library);
  }

  private void updateDescription(Library library)
  {
    String description = library.getDescription();
    // An empty description is stored as null so that the POM holds no empty description element.
    if (StringUtils.isEmpty(description))
    {
      description = null;
    }
    pomModel.setDescription(description);
  }

  private void updateProvider(Library library)
  {
    String provider = library.getProvider();
    if (StringUtils.isEmpty(provider))
    {
      provider = null;
    }
    // An organization element is created only when there is a provider to store; an existing one
    // is kept when the provider is empty and gets its name set to null.
    if (pomModel.getOrganization() == null && provider != null)
    {
      pomModel.setOrganization(new Organization());
    }
    if (pomModel.getOrganization() != null)
    {
      pomModel.getOrganization().setName(provider);
    }
  }

  /**
   * Merges dependencies by group and artifact ID. Example: if the POM has iar dependencies A and B
   * and the library requires B and C, then B is updated in place, C is appended and A is removed,
   * while other dependencies are left alone.
   */
  private void updateDependencies(Library library)
  {
    for (LibrarySpecification librarySpec : library.getRequiredLibraries())
    {
      Dependency dependency = checkForExistingDependency(librarySpec);
      if (dependency == null)
      {
        dependency = new Dependency();
        pomModel.addDependency(dependency);
      }
      updateDependency(librarySpec, dependency);
    }
    removeNotExistingDependencies(library.getRequiredLibraries());
  }

  /**
   * Returns the first managed iar dependency whose group and artifact ID match the specification,
   * or null when no dependency matches, so that the caller appends a new one.
   */
  private Dependency checkForExistingDependency(LibrarySpecification librarySpec)
  {
    for (Dependency dependency : pomModel.getDependencies())
    {
      if (isManagedIarDependency(dependency))
      {
        ID mvnDepId = new ID(dependency.getGroupId(), dependency.getArtifactId());
        ID libSpecID = ModelIdAdapter.adapt(librarySpec);
        if (mvnDepId.equals(libSpecID))
        {
          return dependency;
        }
      }
    }
    return null;
  }

  private void removeNotExistingDependencies(List<LibrarySpecification> librarySpecs)
  {
    List<Dependency> dependencies = pomModel.getDependencies();
    // An iterator is used so that entries can be removed from the dependency list while looping
    // over it.
    Iterator<Dependency> iterator = dependencies.iterator();
    while (iterator.hasNext())
    {
      Dependency dependency = iterator.next();
      // Only managed iar dependencies can be removed, which keeps dependencies such as the Ivy API
      // in place.
      if (isManagedIarDependency(dependency) && !isLibraryStillExisting(dependency, librarySpecs))
      {
        iterator.remove();
      }
    }
  }

  private boolean isLibraryStillExisting(Dependency dependency, List<LibrarySpecification> librarySpecs)
  {
    for (LibrarySpecification librarySpec : librarySpecs)
    {
      ID mvnDepId = new ID(dependency.getGroupId(), dependency.getArtifactId());
      ID libSpecID = ModelIdAdapter.adapt(librarySpec);
      if (mvnDepId.equals(libSpecID))
      {
        return true;
      }
    }
    return false;
  }

  private static boolean isManagedIarDependency(Dependency dependency)
  {
    // The type is compared ignoring case, but the scope has to match exactly.
    if (IAR_PACKAGING.equalsIgnoreCase(dependency.getType()) && isCompileScoped(dependency))
    {
      return true;
    }
    return false;
  }

  private static boolean isCompileScoped(Dependency dependency)
  {
    if (dependency == null)
    {
      return false;
    }
    // A dependency without a scope counts as compile scoped, since compile is Maven's default
    // scope.
    if (dependency.getScope() == null)
    {
      return true;
    }
    return COMPILE.equals(dependency.getScope());
  }

  private void updateDependency(LibrarySpecification librarySpec, Dependency dependency)
  {
    var id = ModelIdAdapter.adapt(librarySpec);
    dependency.setArtifactId(id.id());
    dependency.setGroupId(id.groupId());
    dependency.setType(IAR_PACKAGING);
    // The version is written as a range built from the specification, not as a single fixed
    // version.
    dependency.setVersion(PomAdapter.getRange(librarySpec));
  }

  private void addParent()
  {
    org.apache.maven.model.Parent parent = IvyProjectParent.get();
    pomModel.setParent(parent);
  }

  private void addIvyApi()
  {
    org.apache.maven.model.Dependency dependency = IvyApiDependency.get();
    pomModel.addDependency(dependency);
  }

  private void addRepos()
  {
    Repository centralRepo = MavenCentralRepo.get();
    Repository ivyRepo = IvyPublicRepo.get();
    // Replaces any existing repository list with exactly Maven Central and the Ivy public
    // repository, in that order.
    pomModel.setRepositories(List.of(centralRepo, ivyRepo));
  }

}
