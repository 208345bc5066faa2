/*
 * Validates one project's library configuration, its pom.xml, and reports errors into an Ivy
 * validation result. A project with no library manager only gets its pom modules checked.
 * Otherwise the configuration for the changed resource is checked only if the project actually
 * uses it. A configuration whose id is also used by another project gets a single error, and
 * nothing else is checked. If that does not happen, the checks run in a fixed order: id format,
 * version, required libraries and cycles, then Maven plugins. After that, every library
 * configuration a requirement names is recorded as a dependency of the result. Errors pass through
 * a small reporter that stamps each message with the pom's project-relative path.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.library.ILibraryVersionSpecificationConfiguration;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.library.internal.model.PomPluginValidator;
import ch.veltavan.ivy.library.maven.module.PomModulesValidator;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;

public class LibraryModelValidator extends AbstractIvyValidator
{
  public static final String MARKER_ID = "ch.veltavan.ivy.library.LibraryProblemMarker";
  
  /**
   * Pairs a library with one of its requirements; the toString output, id followed by range, is
   * how conflicts show up inside error messages.
   */
  private static record ProjectDep(ILibraryConfiguration config, ILibrarySpecificationConfiguration dep) {

    @Override
    public final String toString()
    {
      return config.getId() + "->" + dep.getVersionRange();
    }
  }
  
  public LibraryModelValidator()
  {
    setValidateWithUnresolvedLibraries(true);
  }
  
  public void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception
  {
    // The monitor is finished in the finally block, so the early returns below also end it.
    monitor = MonitorUtil.begin(monitor, "Validate library configuration", 10);
    try
    {
  
      final var libManager = IProjectLibraryConfigurationManager.of(event.getProject());
      if(libManager == null) {
        new PomModulesValidator(event.getProject()).validate(result);
        return;
      }

      var libConfig = libManager.getDataModelFor(event.getResource());
      // A configuration the project does not list among its models is not validated at all.
      var isModelInUse = libManager.getDataModels(event.getProject()).getModels().contains(libConfig);
      if(!isModelInUse) {
        return;
      }
      var reporter = new ValidationReporter(result, libConfig);
  
      Optional<ILibraryConfiguration> other = otherProjectWithSameId(libConfig);
      // Any configuration with the same id in a different project counts, whatever its version,
      // and it stops all further checks.
      if (other.isPresent())
      {
        reporter.addValidationError("Project ''{0}'' with version ''{1}'' already exists", libConfig.getId(), libConfig.getVersion());
        return;
      }
  
      validateLibraryId(reporter, libConfig);
      validateLibraryVersion(reporter, libConfig);
      validateDependencies(reporter, libConfig);
      validateMavenModel(result, libConfig);
  
      // This runs only when no duplicate was found, after all checks.
      setValidatorDependencies(result, libConfig);
    }
    finally
    {
      monitor.done();
    }
  }
  
  private static final class ValidationReporter {

    private final IvyValidationResult result;
    private final ILibraryConfiguration config;
    
    private ValidationReporter(IvyValidationResult result, ILibraryConfiguration config)
    {
      this.result = result;
      this.config = config;
    }

    void addValidationError(String message, Object ... arguments)
    {
      var validationMessage = result.addValidationError(message, arguments);
      // The location is the pom's project-relative path in portable form, so every error points at
      // that file.
      validationMessage.setLocation(config.getResource().getProjectRelativePath().toPortableString());
    }
  }

  private static Optional<ILibraryConfiguration> otherProjectWithSameId(ILibraryConfiguration libConfig)
  {
    // Configurations in the same project are filtered out, so a project never conflicts with
    // itself.
    return ILibraryConfigurationManager.instance().getLibraryConfigurations(libConfig.getId()).stream()
            .filter(c -> !Objects.equals(c.project(), libConfig.project()))
            .findAny();
  }

  private static void validateLibraryId(ValidationReporter reporter, ILibraryConfiguration library)
  {
    FormatCheckMessage resultLibId = CommonFormats.LIBRARY_ID.getValidationMessage(library.getId().toRuntimeId());
    if (resultLibId.isError())
    {
      reporter.addValidationError("Project ID is invalid: " + resultLibId.toString());
    }
  }

  private static void validateLibraryVersion(ValidationReporter reporter, ILibraryConfiguration libConfig)
  {
    if(!libConfig.getVersion().isValid())
    {
      reporter.addValidationError("Project version is invalid: " + libConfig.getVersion().getRaw());
    }
  }

  private static void validateDependencies(ValidationReporter reporter, ILibraryConfiguration libConfig)
  {
    var mgr = ILibraryConfigurationManager.instance();
    for (ILibrarySpecificationConfiguration spec : libConfig.getRequiredLibrarySpecifications())
    {
      // A requirement is met if any configuration with that id has a version inside its range.
      Optional<ILibraryConfiguration> dependency = mgr.getLibraryConfigurations(spec.getId()).stream()
              .filter(l -> spec.versionMatches(l.getVersion()))
              .findAny();
      if (dependency.isEmpty())
      {
        // When no match exists, other libraries that require the same id with a range that does
        // not overlap this one are gathered as the cause.
        List<ProjectDep> conflicts = sameSpecInOtherLibrary(libConfig, spec);
        if (!conflicts.isEmpty())
        {
          // The conflicting libraries become dependencies of the result before the error is added.
          conflicts.stream().map(ProjectDep::config).forEach(reporter.result::addDependency);

          reporter.addValidationError("Cannot resolve project ''{0}'' with version {1} other requirements found in: {2}", spec.getId(), versions(spec), conflicts);
          // Returning here skips the remaining requirements and the circular check for this
          // configuration.
          return;
        }
        reporter.addValidationError("Cannot resolve required project ''{0}'' with version {1}", spec.getId(), versions(spec));
      }
    }
    // The cast assumes the concrete configuration type, because only it exposes the dependency
    // graph.
    circularProblems((LibraryConfiguration)libConfig)
        .forEach(s -> reporter.addValidationError(s));
  }
    
  private static List<ProjectDep> sameSpecInOtherLibrary(ILibraryConfiguration libConfig,
          ILibrarySpecificationConfiguration spec)
  {
    // Compares by equality of whole configurations, so only the library under validation is
    // excluded.
    return ILibraryConfigurationManager.instance().getLibraryConfigurations().stream()
            .filter(library -> !Objects.equals(libConfig, library))
            .map(library -> new ProjectDep(library, conflictSpec(library, spec).orElse(null)))
            .filter(projectDep -> projectDep.dep() != null)
            .toList();

  }

  private static Optional<ILibrarySpecificationConfiguration> conflictSpec(ILibraryConfiguration l, ILibrarySpecificationConfiguration dependency)
  {
    return l.getRequiredLibrarySpecifications().stream()
            .filter(dep -> Objects.equals(dep.getId(), dependency.getId()))
            .filter(dep -> !LibraryVersionRange.of(dependency).overlaps(LibraryVersionRange.of(dep)))
            .findAny();
  }

  private static String versions(ILibrarySpecificationConfiguration spec)
  {
    String min = version(spec.getMinimumVersion());
    String max = version(spec.getMaximumVersion());
    // Equal bounds print as one version, for example min 1.0 and max 1.0 give "1.0"; a missing
    // bound prints as <Unspecified>, giving "between <Unspecified> and 2.0".
    if(Objects.equals(min, max))
    {
      return min;
    }
    return "between " + min + " and " + max;
  }
  
  private static String version(ILibraryVersionSpecificationConfiguration spec)
  {
    return Optional.ofNullable(spec)
            .map(l -> l.getVersion().pomVersion().getRawVersion())
            .orElse("<Unspecified>");  
  }

  private static List<String> circularProblems(LibraryConfiguration library)
  {
    var messages = new ArrayList<String>();
    // Each cycle path becomes one message: a path a, b, c yields "Circular project dependencies 'a
    // -> b -> c'".
    for (List<ILibraryConfiguration> circularLibraryPath : library.dependencies().circular())
    {
      boolean first = true;
      StringBuilder message = new StringBuilder();
      message.append("Circular project dependencies '");
      for (ILibraryConfiguration circularLibrary : circularLibraryPath)
      {
        if (!first)
        {
          message.append(" -> ");
        }
        first = false;

        message.append(circularLibrary.getId());
      }
      message.append('\'');
      messages.add(message.toString());
    }
    return messages;
  }
  
  private static void validateMavenModel(IvyValidationResult result, ILibraryConfiguration libConfig) 
  {
    // Plugin checks need the parsed pom, which only the concrete configuration type holds; other
    // implementations skip them.
    if (libConfig instanceof LibraryConfiguration configuration)
    {
      new PomPluginValidator(configuration.getPomParseResult(), configuration.getPomModel()).validate(result);
    }
  }

  private static void setValidatorDependencies(IvyValidationResult result, ILibraryConfiguration libConfig)
  {
    var mgr = ILibraryConfigurationManager.instance();
    libConfig.getRequiredLibrarySpecifications().stream()
      .flatMap(spec -> mgr.getLibraryConfigurations(spec.getId()).stream())
      .forEach(result::addDependency);
  }
}
