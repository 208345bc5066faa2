/*
 * Rewrites the Portal entries among a project's required libraries to Portal 10, and offers a
 * check for whether a library depends on Portal. convert runs a fixed sequence. Old portalKit and
 * portalTemplate entries are renamed to portal-components at the latest version. Existing
 * portal-components and portal entries are raised to the latest version only if they are currently
 * older. The public Maven repository is added when a Portal entry remains. Each change saves the
 * library configuration right away, and the target version is read once, when the class loads,
 * from a resource beside the class.
 */
package ch.veltavan.ivy.designer.project.internal.convert.tasks.v94.portal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.designer.project.maven.IvyPublicRepoWriter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.library.ILibraryVersionSpecificationConfiguration;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;

public final class PortalDependency
{
  /**
   * Declared before LATEST_VERSION because static fields initialize in order, and
   * readLatestVersion logs through this logger when it fails.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(PortalDependency.class);
  private static final String DEFAULT_VERSION = "10.0.0";

  /**
   * Fixed when the class loads, so every conversion in the same JVM uses this one value.
   */
  public static final String LATEST_VERSION = readLatestVersion();
  private static final QualifiedVersion LATEST_QUALIFIED_VERSION = new QualifiedVersion(LATEST_VERSION);

  /**
   * The two legacy Portal artifact ids and the two current ones, all checked when looking for
   * Portal entries.
   */
  public interface Id
  {
    public static final ID PORTAL_KIT = new ID("ch.veltavan.ivy.project.portal", "portalKit");
    public static final ID PORTAL_TEMPLATE = new ID("ch.veltavan.ivy.project.portal", "portalTemplate");
    public static final ID PORTAL_COMPONENTS = new ID("com.axonivy.portal", "portal-components");
    public static final ID PORTAL = new ID("com.axonivy.portal", "portal");
    
    public static final List<ID> ALL_PORTAL = List.of(PORTAL_KIT, PORTAL_TEMPLATE, PORTAL_COMPONENTS, PORTAL);
    /**
     * The same ids in runtime form, used by the isPortal overload for ILibrarySpecification; the
     * other overload compares against the ID objects directly.
     */
    public static final List<String> ALL_PORTAL_RUNTIME = Id.ALL_PORTAL.stream().map(id -> id.toRuntimeId()).toList();
  }

  private final IIvyProjectConverterLog log;
  private final IIvyProject project;

  public PortalDependency(IIvyProjectConverterLog log, IIvyProject project)
  {
    this.log = log;
    this.project = project;
  }

  private static String readLatestVersion()
  {
    // The resource is resolved relative to this class's package. A missing resource gives null
    // rather than an exception, which is why null is handled separately from IOException; both
    // fall back to DEFAULT_VERSION.
    try (InputStream is = PortalDependency.class.getResourceAsStream("LatestPortalVersion.txt"))
    {
      if (is == null)
      {
        LOGGER.error("Cannot read latest portal version using default version " + DEFAULT_VERSION);
        return DEFAULT_VERSION;
      }
      return IOUtils.toString(is, StandardCharsets.UTF_8);
    }
    catch (IOException ex)
    {
      LOGGER.error("Cannot read latest portal version using default version " + DEFAULT_VERSION, ex);
      return DEFAULT_VERSION;
    }
  }
  
  public void convert(SubMonitor newSub)
  {
    SubMonitor progress = MonitorUtil.begin(newSub, "Convert Portal dependency in pom.xml file", 1);
    try
    {
      ILibraryConfiguration library = project.getLibrary();
      // Order matters: kit and template entries become portal-components first, so the upgrade of
      // portal-components that follows finds them already at the latest version, and the
      // repository check sees the renamed entry.
      convertPortalKit(library);
      convertPortalTemplate(library);
      convertPortalComponents(library);
      convertPortal(library);
      convertAddMarketRepository(library);
    }
    finally
    {
      progress.done();
    }
  }

  private void convertPortalKit(ILibraryConfiguration library)
  {
    convertToLatestComponentsVersion(library, Id.PORTAL_KIT);
  }

  private void convertPortalTemplate(ILibraryConfiguration library)
  {
    convertToLatestComponentsVersion(library, Id.PORTAL_TEMPLATE);
  }
  
  private void convertToLatestComponentsVersion(ILibraryConfiguration library, ID fromArtifactId)
  {
    // findAny changes only one matching entry per call; a second entry with the same id would stay
    // as it is.
    Optional<ILibrarySpecificationConfiguration> portal = library
            .getRequiredLibrarySpecifications().stream()
            .filter(spec -> isId(fromArtifactId, spec))
            .findAny();
    if (portal.isPresent())
    {
      log.message("Convert Portal dependency from "+fromArtifactId.id()+" to "+Id.PORTAL_COMPONENTS.id()+" in pom.xml");
      var portalConfig = portal.get();
      // The id and version range are replaced whatever range the old entry had; no version
      // comparison is made here.
      portalConfig.setId(Id.PORTAL_COMPONENTS);
      portalConfig.setVersionRange(LATEST_VERSION);
      library.save();
    }
  }
  
  private void convertPortalComponents(ILibraryConfiguration library)
  {
    convertToLatestVersion(library, Id.PORTAL_COMPONENTS);
  }
  
  private void convertPortal(ILibraryConfiguration library)
  {
    convertToLatestVersion(library, Id.PORTAL);
  }
  
  private void convertToLatestVersion(ILibraryConfiguration library, ID id)
  {
    Optional<ILibrarySpecificationConfiguration> requiredLib = library
        .getRequiredLibrarySpecifications().stream()
        .filter(spec -> isId(id, spec))
        .findAny();
    if (requiredLib.isEmpty())
    {
      return;
    }
    var requiredLibConfig = requiredLib.get();
    // An entry whose bounds are all at or above the latest version is left alone, so a newer
    // version in pom.xml is kept.
    if (!isVersionLessThanLatest(requiredLibConfig))
    {
      return;
    }
    
    log.message("Upgrade "+requiredLibConfig.getId().id()+" dependency to version "+LATEST_VERSION+" in pom.xml");
    requiredLibConfig.setVersionRange(LATEST_VERSION);
    library.save();
  }
  
  private void convertAddMarketRepository(ILibraryConfiguration library)
  {
    // Without a running Eclipse platform the repository step is skipped; the version changes above
    // still apply.
    if (!Platform.isRunning())
    {
      return;
    }
    if (!hasDirectPortalDependency(library))
    {
      return;
    }
    log.message("Add Axon Ivy public maven repository in pom.xml to automatically resolve Portal artifacts");
    // The library resource must be a file; the cast throws ClassCastException otherwise.
    IvyPublicRepoWriter.addPublicRepo((IFile) library.getResource());
  }

  /**
   * An upgrade is needed when either bound lies below the latest version, or when neither bound is
   * set. For example, with latest 10.0.0, a range with minimum 9.4.0 and no maximum passes the
   * minimum check and returns true. A range with both bounds at 10.0.0 or above returns false.
   */
  private boolean isVersionLessThanLatest(ILibrarySpecificationConfiguration portalComponentsConfig)
  {
    ILibraryVersionSpecificationConfiguration maxVersion = portalComponentsConfig.getMaximumVersion();
    if (isVersionLessThanLatest(maxVersion))
    {
      return true;
    }
    ILibraryVersionSpecificationConfiguration minVersion = portalComponentsConfig.getMinimumVersion();
    if (isVersionLessThanLatest(minVersion))
    {
      return true;
    } 
    if (minVersion == null && maxVersion == null)
    {
      return true;
    }
    return false;
  }
  
  private boolean isVersionLessThanLatest(ILibraryVersionSpecificationConfiguration maxVersion)
  {
    // A null bound, null version or null runtime version counts as not lower, so a bound that
    // cannot be compared never triggers an upgrade on its own.
    if (maxVersion != null && maxVersion.getVersion() != null && maxVersion.getVersion().toRuntimeVersion() != null 
            && LATEST_QUALIFIED_VERSION.isGreaterThan(maxVersion.getVersion().toRuntimeVersion()))
    {
      return true;
    }
    return false;
  }

  private boolean isId(ID id, ILibrarySpecificationConfiguration libSpec)
  {
    return id.equals(libSpec.getId());
  }

  /**
   * Checks the library's own specifications first, then recurses depth-first through its required
   * libraries. It stops at the first library that names any Portal id, in either legacy or current
   * form.
   */
  public static boolean hasPortalDependency(ILibrary library)
  {
    if (library.getRequiredLibrarySpecifications().stream().anyMatch(PortalDependency::isPortal))
    {
      return true;
    }
    return library.getRequiredLibraries().stream().anyMatch(PortalDependency::hasPortalDependency);
  }
  
  /**
   * Unlike hasPortalDependency, only the project's own entries count here, so a Portal dependency
   * pulled in through another library does not add the repository.
   */
  private boolean hasDirectPortalDependency(ILibraryConfiguration library)
  {
    return library.getRequiredLibrarySpecifications().stream().anyMatch(PortalDependency::isPortal);
  }
  
  private static boolean isPortal(ILibrarySpecification librarySpec)
  {
    return Id.ALL_PORTAL_RUNTIME.contains(librarySpec.getId());
  }
  
  /**
   * Also matches the legacy ids, although convert has already renamed those entries by the time
   * this runs.
   */
  private static boolean isPortal(ILibrarySpecificationConfiguration librarySpec)
  {
    return Id.ALL_PORTAL.contains(librarySpec.getId());
  }
  
}
