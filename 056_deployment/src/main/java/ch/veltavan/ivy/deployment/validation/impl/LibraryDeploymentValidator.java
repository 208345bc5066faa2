/*
 * Validates a project that is being deployed as a library against the target application and
 * against the other projects in the same deployment batch. Each call reads the project's library
 * configuration once and runs three checks in a fixed order. Problems are reported through the
 * context, not returned. Two checks report errors: an identical library already held by another
 * process model version, and a duplicate library among the batch projects. A required library that
 * nothing can satisfy is only a warning.
 */
package ch.veltavan.ivy.deployment.validation.impl;

import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.application.value.VersionBound;
import ch.veltavan.ivy.application.value.VersionRange;
import ch.veltavan.ivy.deployment.impl.DeploymentValidation;
import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.library.ILibraryVersionSpecificationConfiguration;
import ch.veltavan.ivy.library.PomToLibrary;
import ch.veltavan.ivy.library.PomToLibrary.Load;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class LibraryDeploymentValidator implements DeploymentValidator
{
  @Override
  public void validate(ValidationContext context)
  {
    // A fresh Validator per call keeps the context in a final field for the helpers, so no state
    // outlives the call.
    new Validator(context).validate();
  }
  
  private static class Validator
  {
    private final ValidationContext ctx;

    private Validator(ValidationContext ctx)
    {
      this.ctx = ctx;
    }
    
    /**
     * Order matters when the second check throws: the wrapped exception ends validation, so
     * required libraries go unchecked while any first-check issue is already reported.
     */
    private void validate()
    {
      var libraryConfiguration = ILibraryConfiguration.of(ctx.projectToDeploy());
      checkLibraryAlreadyExistsInApplication(libraryConfiguration);
      try
      {
        checkProjectsDoNotDefineSameLibrary(libraryConfiguration);
      }
      catch (Exception ex)
      {
        // The checked ResourceDataModelException and CoreException from reading batch projects are
        // rethrown unchecked.
        throw new RuntimeException(ex);
      }
      checkRequiredLibrariesAreAvailable(libraryConfiguration);
    }
    
    private void checkLibraryAlreadyExistsInApplication(ILibraryConfiguration libraryConfiguration)
    {
      var library = findExistingLibrary(libraryConfiguration);
      if (library != null)    
      {
        // Placeholder {2} is the application name, and {3} is the version name of the process
        // model version that already holds the library.
        var issue = ValidationIssue.error()
                .message("Library ''{0}'' version ''{1}'' already exists. The process model version ''{3}'' already declares the library ''{0}'' with version ''{1}'' within the application ''{2}''.")
                .howToFix("Increase the library version or change the library identifier of your project")
                .arg(libraryConfiguration.getId().toRuntimeId())
                .arg(libraryConfiguration.getVersion().toRuntimeVersion())
                .arg(ctx.targetApp().getName())
                .arg(library.getProcessModelVersion().getVersionName());
        ctx.issue(issue);
      }
    }
    
    private void checkProjectsDoNotDefineSameLibrary(ILibraryConfiguration libraryConfiguration) throws ResourceDataModelException, CoreException
    {
      var projectsWithSameLibrary = findProjectsWithSameLibrary(libraryConfiguration);
      // Null, not an empty string, means no other batch project declares the same id and version.
      if (projectsWithSameLibrary != null)
      {
        var issue = ValidationIssue.error()
                .message("Multiple projects define the library ''{0}'' with version ''{1}''. "
                        + "Each project that is deployed must define their own unique library and version. "
                        + "The following projects define the library ''{0}'' version ''{1}'': {2}")
                .howToFix("Only deploy one of the project.")
                .arg(libraryConfiguration.getId().toRuntimeId())
                .arg(libraryConfiguration.getVersion().toRuntimeVersion())
                .arg(projectsWithSameLibrary);
        ctx.issue(issue);
      }
    }
    
    private void checkRequiredLibrariesAreAvailable(ILibraryConfiguration libraryConfiguration)
    {
      for (var requiredLibrary : libraryConfiguration.getRequiredLibrarySpecifications())
      {
        // Short-circuiting skips reading every batch project's POM when the target application
        // already offers a match.
        var isResolvedInApp =
                hasResolvedMatchingLibraryInTargetApp(requiredLibrary) ||
                hasResolvedMatchingLibraryInSystemApp(requiredLibrary);
        if (!isResolvedInApp)
        {
          // Each unresolved required library gets its own issue, reported as a warning unlike the
          // two error checks.
          var issue = ValidationIssue.warning()
                  .message("Required library ''{0}'' not resolved. The required library ''{0}'' cannot be resolved in application ''{1}''. The project may not work correctly.")
                  .howToFix("Deploy all required libraries of the project to the application")
                  .arg(requiredLibrary.getId().toRuntimeId())
                  .arg(ctx.targetApp().getName());
          ctx.issue(issue);
        }
      }
    }
    
    private String findProjectsWithSameLibrary(ILibraryConfiguration libraryToFind) throws ResourceDataModelException, CoreException
    {
      List<String> sameProjects = new ArrayList<>();
      for (var project : ctx.projectsToDeploy())
      {
        // The validated project is also in the batch and would always match itself.
        if (project.equals(ctx.projectToDeploy()))
        {
          continue;
        }
        var load = PomToLibrary.toLibraryConfiguration(project);
        if (isSameLibrary(libraryToFind, load))
        {
          sameProjects.add(getProjectName(project));
        }
      }
      if (sameProjects.isEmpty())
      {
        return null;
      }
      // Names keep batch order, for example "A, B" for two clashing projects.
      return sameProjects.stream().collect(Collectors.joining(", "));
    }
    
    private String getProjectName(IProject project) throws CoreException
    {
      // The name declared in the .project file is preferred, and the resource name is used when
      // that file is absent.
      if (project.getFile(".project").exists())
      {
        return project.getDescription().getName();
      }
      return project.getName();
    }
    
    private boolean isSameLibrary(ILibraryConfiguration library, Load libraryToFind)
    {
      if (library == null)
      {
        return false;
      }
      // Both id and version must be equal, so the same id with another version is no clash.
      return Objects.equals(library.getId(), libraryToFind.id()) && Objects.equals(library.getVersion(), libraryToFind.version());
    }
    
    private boolean hasResolvedMatchingLibraryInTargetApp(ILibrarySpecificationConfiguration requiredLibrary)
    {
      // Ids are compared in runtime form. Any library with that id whose qualified version lies in
      // the range is enough, and an application without libraries gives false.
      return ctx.targetApp().getLibraries().stream()
              .filter(library -> library.getId().equals(requiredLibrary.getId().toRuntimeId()))
              .anyMatch(library -> matchesRange(requiredLibrary, library));
    }
    
    private boolean hasResolvedMatchingLibraryInSystemApp(ILibrarySpecificationConfiguration requiredLibrary)
    {
      // Every batch project counts as a provider, including the one being validated.
      for (var project : ctx.projectsToDeploy())
      {
        var load = PomToLibrary.toLibraryConfiguration(project);
        if (load.id().toRuntimeId().equals(requiredLibrary.getId().toRuntimeId()) && 
            matchesRange(requiredLibrary, load))
        {
          return true;
        }
      }
      return false;
    }
    
    private static boolean matchesRange(ILibrarySpecificationConfiguration requiredLibrary, ILibrary library)
    {
      return toRange(requiredLibrary).isVersionInRange(library.getQualifiedVersion());
    }
    
    private static boolean matchesRange(ILibrarySpecificationConfiguration requiredLibrary, Load library)
    {
      // A batch project's version is raw POM text, so it is parsed with
      // QualifiedVersion.legacyAware before the range test.
      return toRange(requiredLibrary).isVersionInRange(QualifiedVersion.legacyAware(library.version().getRaw()));
      
    }
    
    /**
     * For example, a minimum of 2.0 inclusive with no maximum gives a range from an inclusive
     * bound at 2.0 to VersionBound.UNSPECIFIED.
     */
    private static VersionRange toRange(ILibrarySpecificationConfiguration requiredLibrary)
    {
      var max = requiredLibrary.getMaximumVersion();
      var min = requiredLibrary.getMinimumVersion();
      return new VersionRange(toVersionBound(min), toVersionBound(max));
    }
    
    private static VersionBound toVersionBound(ILibraryVersionSpecificationConfiguration versionSpec)
    {
      if (versionSpec == null)
      {
        return VersionBound.UNSPECIFIED;
      }
      return new VersionBound(versionSpec.getVersion().toRuntimeVersion(), versionSpec.isInclusive());
    }
    
    /**
     * Returns the first match, or null. Libraries of the target or of a temporary process model
     * version are skipped, so only another version holding the library counts.
     */
    private ILibrary findExistingLibrary(ILibraryConfiguration libraryConfiguration)
    {
      for (var library : ctx.targetApp().getLibraries())
      {
        if (libraryConfiguration.matches(library) &&
                isNotTargetPmv(library) &&
                isNotTemporaryProjectPmv(library))
        {
          return library;
        }
      }
      return null;
    }

    private boolean isNotTemporaryProjectPmv(ILibrary library)
    {
      return !DeploymentValidation.isTemporaryProcessModelVersion(library.getProcessModelVersion());
    }

    private boolean isNotTargetPmv(ILibrary library)
    {
      // Without a target process model version, no library is excluded on this ground.
      return ctx.targetPmv()
              .map(pmv -> !pmv.equals(library.getProcessModelVersion()))
              .orElse(true);
    }
  }
}
