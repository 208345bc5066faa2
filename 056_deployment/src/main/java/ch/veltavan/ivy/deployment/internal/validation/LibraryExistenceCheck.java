/*
 * Checks the library that the project being deployed declares against the target application and
 * the other projects in the same deployment. The checks run in order. First, an error if a
 * matching library already belongs to another, non-temporary process model version of the target
 * application. Second, an error if another project in the deployment defines the same library id
 * and version. Third, one warning per required library that neither the target application nor any
 * project in the deployment provides within the required version range. The injected configuration
 * manager lives on the outer class and is reached by the non-static inner Validator.
 */
package ch.veltavan.ivy.deployment.internal.validation;

import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.application.value.VersionBound;
import ch.veltavan.ivy.application.value.VersionRange;
import ch.veltavan.ivy.deployment.internal.DeploymentValidation;
import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.library.ILibraryVersionSpecificationConfiguration;
import ch.veltavan.ivy.library.PomToLibrary;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.ArrayList;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class LibraryExistenceCheck implements DeploymentValidator
{
  /**
   * Filled by injection; validate needs it set before it runs, because the Validator reads it
   * through the outer instance.
   */
  @Inject
  private ILibraryConfigurationManager manager;

  @Override
  public void validate(ValidationContext context)
  {
    new Validator(context).validate();
  }

  /**
   * Non-static so that it can reach the injected manager of the enclosing check.
   */
  private class Validator
  {
    private final ValidationContext ctx;

    private Validator(ValidationContext ctx)
    {
      this.ctx = ctx;
    }

    private void validate()
    {
      ILibraryConfiguration libraryConfiguration = LibraryExistenceCheck.this.manager.getLibraryConfiguration(ctx.projectToDeploy());
      checkLibraryAlreadyExistsInApplication(libraryConfiguration);
      // Only this check declares checked exceptions; they are wrapped unchecked, so a failure here
      // stops the required-library check after it.
      try
      {
        checkProjectsDoNotDefineSameLibrary(libraryConfiguration);
      }
      catch (Exception ex)
      {
        throw new RuntimeException(ex);
      }
      checkRequiredLibrariesAreAvailable(libraryConfiguration);
    }

    private void checkLibraryAlreadyExistsInApplication(ILibraryConfiguration libraryConfiguration)
    {
      ILibrary library = findExistingLibrary(libraryConfiguration);
      if (library != null)
      {
        // Placeholder {3} is the process model version of the clashing library; args are added in
        // placeholder order 0 to 3.
        var issue = ValidationIssue.error()
                .message("Library ''{0}'' version ''{1}'' already exists. "
                        + "The process model version ''{3}'' already declares the library ''{0}'' "
                        + "with version ''{1}'' within the application ''{2}''.")
                .howToFix("Increase the library version or change the library identifier of your project")
                .arg(libraryConfiguration.getId().toRuntimeId())
                .arg(libraryConfiguration.getVersion().toRuntimeVersion())
                .arg(ctx.targetApp().getName())
                .arg(library.getProcessModelVersion().getVersionName());
        ctx.issue(issue);
      }
    }

    private void checkProjectsDoNotDefineSameLibrary(ILibraryConfiguration libraryConfiguration) throws
                                                                                                 ResourceDataModelException, CoreException
    {
      String projectsWithSameLibrary = findProjectsWithSameLibrary(libraryConfiguration);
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
      // Each required library is checked on its own, so several unresolved ones produce several
      // warnings.
      for (ILibrarySpecificationConfiguration requiredLibrary : libraryConfiguration.getRequiredLibrarySpecifications())
      {
        // The deployment's projects are consulted only when the target application has no matching
        // library in range.
        if (!hasResolvedMatchingLibraryInTargetApp(requiredLibrary)
                && !hasResolvedMatchingLibraryInSystemApp(requiredLibrary))
        {
          var issue = ValidationIssue.warning()
                  .message("Required library ''{0}'' not resolved. "
                          + "The required library ''{0}'' cannot be resolved in application ''{1}''. "
                          + "The project may not work correctly.")
                  .howToFix("Deploy all required libraries of the project to the application")
                  .arg(requiredLibrary.getId().toRuntimeId())
                  .arg(ctx.targetApp().getName());
          ctx.issue(issue);
        }
      }
    }

    private String findProjectsWithSameLibrary(ILibraryConfiguration libraryToFind) throws
                                                                               ResourceDataModelException, CoreException
    {
      var sameProjects = new ArrayList<String>();
      for (IProject project : ctx.projectsToDeploy())
      {
        // Skips the project being validated so it is never listed as its own duplicate.
        if (project.equals(ctx.projectToDeploy()))
        {
          continue;
        }

        PomToLibrary.Load load = PomToLibrary.toLibraryConfiguration(project);
        if (isSameLibrary(libraryToFind, load))
        {
          sameProjects.add(getProjectName(project));
        }
      }
      if (sameProjects.isEmpty())
      {
        return null;
      }
      // Names are joined with ", ", for example "a, b". Null is returned when there are none,
      // which the caller uses to skip the issue.
      return sameProjects.stream().collect(Collectors.joining(", "));
    }

    private String getProjectName(IProject project) throws CoreException
    {
      // Prefers the name from the project descriptor when a .project file exists, otherwise the
      // workspace project name.
      if (project.getFile(".project").exists())
      {
        return project.getDescription().getName();
      }
      return project.getName();
    }

    private boolean isSameLibrary(ILibraryConfiguration library, PomToLibrary.Load libraryToFind)
    {
      // A null configuration never matches; id and version must both be equal, and a null-safe
      // comparison is used for each.
      if (library != null
              && Objects.equals(library.getId(), libraryToFind.id())
              && Objects.equals(library.getVersion(), libraryToFind.version()))
      {
        return true;
      }
      return false;
    }

    private boolean hasResolvedMatchingLibraryInTargetApp(ILibrarySpecificationConfiguration requiredLibrary)
    {
      // The application library id is compared with the runtime form of the required id. Several
      // libraries may share an id, and one of them in range is enough.
      return ctx.targetApp().getLibraries().stream()
              .filter(library -> library.getId().equals(requiredLibrary.getId().toRuntimeId()))
              .anyMatch(library -> matchesRange(requiredLibrary, library));
    }

    private boolean hasResolvedMatchingLibraryInSystemApp(ILibrarySpecificationConfiguration requiredLibrary)
    {
      // Loops over every project in the deployment, including the one being validated.
      for (IProject project : ctx.projectsToDeploy())
      {
        PomToLibrary.Load load = PomToLibrary.toLibraryConfiguration(project);
        if (load.id().toRuntimeId().equals(requiredLibrary.getId().toRuntimeId())
                && matchesRange(requiredLibrary, load))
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

    private static boolean matchesRange(ILibrarySpecificationConfiguration requiredLibrary, PomToLibrary.Load library)
    {
      // The project's raw version string is parsed with QualifiedVersion.legacyAware so it can be
      // compared against the range.
      return toRange(requiredLibrary).isVersionInRange(QualifiedVersion.legacyAware(library.version().getRaw()));
    }

    /**
     * Each side of the range comes from its own spec. Example: minimum 2.0 inclusive and no
     * maximum give a range from bound ("2.0" runtime form, inclusive) to VersionBound.UNSPECIFIED.
     */
    private static VersionRange toRange(ILibrarySpecificationConfiguration requiredLibrary)
    {
      ILibraryVersionSpecificationConfiguration max = requiredLibrary.getMaximumVersion();
      ILibraryVersionSpecificationConfiguration min = requiredLibrary.getMinimumVersion();
      VersionRange versionRange = new VersionRange(toVersionBound(min), toVersionBound(max));
      return versionRange;
    }

    private static VersionBound toVersionBound(ILibraryVersionSpecificationConfiguration versionSpec)
    {
      // A missing spec on either side becomes VersionBound.UNSPECIFIED.
      if (versionSpec == null)
      {
        return VersionBound.UNSPECIFIED;
      }
      return new VersionBound(versionSpec.getVersion().toRuntimeVersion(), versionSpec.isInclusive());
    }

    private ILibrary findExistingLibrary(ILibraryConfiguration libraryConfiguration)
    {
      for (var library : ctx.targetApp().getLibraries())
      {
        if (libraryConfiguration.matches(library))
        {
          // Libraries of the target process model version and of temporary ones are skipped; the
          // first other match found is returned.
          if (isNotTargetPmv(library) && isNotTemporaryProjectPmv(library))
          {
            return library;
          }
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
      // With no target process model version, every library counts as outside it.
      return ctx.targetPmv().map(pmv -> !pmv.equals(library.getProcessModelVersion())).orElse(true);
    }
  }
}
