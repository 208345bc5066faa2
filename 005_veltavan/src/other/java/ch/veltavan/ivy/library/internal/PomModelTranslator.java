/*
 * Converts between a Maven POM Model and the Library object model, in both directions. toLibrary
 * reads the coordinates, falling back to the parent for group id and version. It takes the
 * provider from the organization name and keeps only iar-typed, compile-scoped dependencies as
 * required libraries. mergeFrom writes a library into the wrapped model in place, so POM content
 * the library does not describe is kept. Among the managed dependencies, it updates the ones that
 * match, appends new ones and removes those no longer listed, while other dependencies are left
 * alone. createFromLibrary merges into an empty model and then adds the build plugin, parent, API
 * dependency and repositories; because the API dependency is added after mergeFrom, the dependency
 * reconciliation pass never sees it.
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

/**
 * Translates between maven pom model and our object model
 */
public class PomModelTranslator
{
  static final String POM_MODEL_VERSION = "4.0.0";
  /**
   * Serves both as the packaging written by mergeFrom and as the dependency type that marks a
   * dependency as managed here; packaging is checked with startsWith, while the dependency type is
   * compared ignoring case.
   */
  public static final String IAR_PACKAGING = "iar";
  /**
   * A dependency counts as compile-scoped when its scope equals this or is null.
   */
  static final String COMPILE = "compile";
  static final String SNAPSHOT_QUALIFIER = "SNAPSHOT";

  /**
   * toLibrary reads this model, and mergeFrom and its helpers change it in place, so the caller's
   * Model object is the result.
   */
  private final Model pomModel;

  public PomModelTranslator(Model pomModel)
  {
    API.checkParameterNotNull(pomModel, "pomModel");
    this.pomModel = pomModel;
  }

  /**
   * Builds a fresh Library on each call; group id and version are inherited from the parent when
   * the model omits them, as in a child POM.
   */
  public Library toLibrary()
  {
    var lib = new Library();
    lib.setGroupId(getGroupId());
    lib.setId(pomModel.getArtifactId());
    lib.setName(pomModel.getName());
    lib.setDescription(pomModel.getDescription());
    lib.setVersion(getVersion());
    lib.setProvider(readProvider());
    lib.setDescription(pomModel.getDescription());
    // Test-scoped, jar-typed or other unmanaged dependencies are not turned into required
    // libraries.
    lib.getRequiredLibraries().addAll(readDependencies());
    return lib;
  }

  /**
   * Example: groupId null with a parent whose groupId is "g" gives "g"; groupId null and no parent
   * gives null.
   */
  private String getGroupId()
  {
    String groupId = pomModel.getGroupId();
    if (groupId != null)
    {
      return groupId;
    }

    Parent parent = pomModel.getParent();
    if (parent == null)
    {
      return null;
    }

    return parent.getGroupId();
  }

  private String getVersion()
  {
    String version = pomModel.getVersion();
    if (version != null)
    {
      return version;
    }

    Parent parent = pomModel.getParent();
    if (parent == null)
    {
      return null;
    }

    return parent.getVersion();
  }

  private String readProvider()
  {
    var organization = pomModel.getOrganization();
    if (organization == null)
    {
      return null;
    }
    return organization.getName();
  }

  private List<LibrarySpecification> readDependencies()
  {
    var librarySpecifications = new ArrayList<LibrarySpecification>();
    // Guards the loop against a model that returns no dependency list.
    if (pomModel.getDependencies() != null)
    {
      for (Dependency dependency : pomModel.getDependencies())
      {
        if (isManagedIarDependency(dependency))
        {
          librarySpecifications.add(LibraryAdapter.getDependency(dependency));
        }
      }
    }
    return librarySpecifications;
  }

  /**
   * A new Maven Model defaults its packaging to "jar", so mergeFrom switches it to "iar".
   */
  public static Model createFromLibrary(Library library)
  {
    var pomModel = new Model();
    var pomModelTranslator = new PomModelTranslator(pomModel);
    pomModelTranslator.mergeFrom(library);
    pomModelTranslator.addIvyBuildPlugin();
    pomModelTranslator.addParent();
    pomModelTranslator.addIvyApi();
    pomModelTranslator.addRepos();
    return pomModel;
  }

  /**
   * Replaces any existing build section with one that holds only this plugin, whose version is not
   * set here.
   */
  private void addIvyBuildPlugin()
  {
    var build = new Build();
    var ivyPlugin = new Plugin();
    ivyPlugin.setGroupId("com.axonivy.ivy.ci");
    ivyPlugin.setArtifactId("project-build-plugin");
    build.addPlugin(ivyPlugin);
    pomModel.setBuild(build);
  }

  /**
   * Overwrites the model version, coordinates, name, version, description and provider. A
   * packaging that already begins with "iar", for example "iar-integration-test", is kept, while
   * "jar" becomes "iar".
   */
  public void mergeFrom(Library lib)
  {
    pomModel.setModelVersion(POM_MODEL_VERSION);

    String pkg = pomModel.getPackaging();
    if (!pkg.startsWith(IAR_PACKAGING))
    {
      pomModel.setPackaging(IAR_PACKAGING);
    }

    ID id = ModelIdAdapter.adapt(lib);
    pomModel.setGroupId(id.groupId());
    pomModel.setArtifactId(id.id());
    pomModel.setName(lib.getName());

    Version version = ModelVersionAdapter.adapt(lib);
    pomModel.setVersion(PomAdapter.getVersion(version));
    updateDescription(lib);
    updateProvider(lib);
    updateDependencies(lib);
  }

  /**
   * Both null and "" clear the description, so no empty description element is written.
   */
  private void updateDescription(Library lib)
  {
    String description = lib.getDescription();
    if (StringUtils.isEmpty(description))
    {
      description = null;
    }
    pomModel.setDescription(description);
  }

  /**
   * An Organization is created only when there is a provider to store; an existing one is kept,
   * and an empty provider sets its name to null.
   */
  private void updateProvider(Library lib)
  {
    String provider = lib.getProvider();
    if (StringUtils.isEmpty(provider))
    {
      provider = null;
    }

    if ((pomModel.getOrganization() == null) && (provider != null))
    {
      pomModel.setOrganization(new Organization());
    }
    if (pomModel.getOrganization() != null)
    {
      pomModel.getOrganization().setName(provider);
    }
  }

  /**
   * Reuses a matching managed dependency when there is one, so its fields beyond coordinates, type
   * and version stay as they were; otherwise it appends a new dependency.
   */
  private void updateDependencies(Library projekt)
  {
    for (LibrarySpecification librarySpec : projekt.getRequiredLibraries())
    {
      Dependency dependency = checkForExistingDependency(librarySpec);
      if (dependency == null)
      {
        dependency = new Dependency();
        pomModel.addDependency(dependency);
      }
      updateDependency(librarySpec, dependency);
    }

    // Runs after the loop, so the dependencies just added (iar type, null scope, ids from the
    // list) count as managed and are kept.
    removeNotExistingDependencies(projekt.getRequiredLibraries());
  }

  /**
   * Returns the first managed dependency with the same group id and artifact id. A non-managed one
   * with the same id, such as a test-scoped iar dependency, is skipped, so a second entry gets
   * added.
   */
  private Dependency checkForExistingDependency(LibrarySpecification librarySpec)
  {
    for (var parsedDependency : pomModel.getDependencies())
    {
      if (!isManagedIarDependency(parsedDependency))
      {
        continue;
      }

      ID id = new ID(parsedDependency.getGroupId(), parsedDependency.getArtifactId());
      if (id.equals(ModelIdAdapter.adapt(librarySpec)))
      {
        return parsedDependency;
      }
    }
    return null;
  }

  /**
   * Removes through the iterator, which Java requires to avoid a ConcurrentModificationException
   * while walking the list.
   */
  private void removeNotExistingDependencies(List<LibrarySpecification> librarySpecs)
  {
    List<Dependency> dependencies = pomModel.getDependencies();
    for (Iterator<Dependency> it = dependencies.iterator(); it.hasNext();)
    {
      Dependency dependency = it.next();

      if (!isManagedIarDependency(dependency))
      {
        continue;
      }

      if (!isLibraryStillExisting(dependency, librarySpecs))
      {
        it.remove();
      }
    }
  }

  /**
   * A linear scan over all specifications for each dependency; an empty list means every managed
   * dependency is removed.
   */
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


  /**
   * Example: type "IAR" with no scope is managed; type "iar" with scope "test" is not.
   */
  private static boolean isManagedIarDependency(Dependency dependency)
  {
    if (IAR_PACKAGING.equalsIgnoreCase(dependency.getType()))
    {
      if (isCompileScoped(dependency))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * A null scope is treated as compile, which is Maven's default scope.
   */
  private static boolean isCompileScoped(Dependency dependency)
  {
    if (dependency == null)
    {
      return false;
    }

    if (dependency.getScope() == null)
    {
      return true;
    }
    return COMPILE.equals(dependency.getScope());
  }

  /**
   * Sets only coordinates, type and version range, leaving scope untouched, so a new dependency
   * has no scope and is treated as compile-scoped.
   */
  private void updateDependency(LibrarySpecification librarySpec, Dependency dependency)
  {
    ID id = ModelIdAdapter.adapt(librarySpec);
    dependency.setArtifactId(id.id());
    dependency.setGroupId(id.groupId());
    dependency.setType(IAR_PACKAGING);
    dependency.setVersion(PomAdapter.getRange(librarySpec));
  }

  /**
   * Replaces any parent the model already had.
   */
  private void addParent()
  {
    var parent = IvyProjectParent.get();
    pomModel.setParent(parent);
  }

  private void addIvyApi()
  {
    var api = IvyApiDependency.get();
    pomModel.addDependency(api);
  }

  /**
   * Replaces the whole repository list with exactly these two entries.
   */
  private void addRepos()
  {
    var mavenCentral = MavenCentralRepo.get();
    var ivyPublic = IvyPublicRepo.get();
    pomModel.setRepositories(List.of(mavenCentral, ivyPublic));
  }
}
