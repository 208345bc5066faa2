/*
 * Checks a project that is about to be deployed against the engine's supported project versions.
 * When a target process model version exists, it also compares the project's library identifier
 * and version with what is already deployed there. Each call creates a fresh Validator, which
 * converts the project's pom into a library load once, then runs the three checks in a fixed
 * order. Every finding goes to the context: version mismatches may be errors or warnings, library
 * mismatches are only warnings.
 */
package ch.veltavan.ivy.deployment.internal.validation;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.library.PomToLibrary;
import ch.veltavan.ivy.project.IvyProjectVersion;

import org.apache.commons.lang3.ObjectUtils;

public class ProjectAndLibraryCheck implements DeploymentValidator
{
  @Override
  public void validate(ValidationContext context)
  {
    new Validator(context).validate();
  }

  private static class Validator
  {
    private final ValidationContext ctx;
    private final PomToLibrary.Load projectToDeploy;

    private Validator(ValidationContext ctx)
    {
      this.ctx = ctx;
      // The pom conversion runs outside any try block. If it throws, the exception leaves validate
      // and no check runs.
      projectToDeploy = PomToLibrary.toLibraryConfiguration(ctx.projectToDeploy());
    }

    private void validate()
    {
      // The version check catches nothing. An exception there skips both library checks, which
      // otherwise catch their own exceptions and hand them to the context.
      checkProjectVersion();
      checkLibraryId();
      checkLibraryVersion();
    }

    private void checkProjectVersion()
    {
      var version = IvyProjectVersion.of(ctx.projectToDeploy());
      // Cases are tried in order: not deployable gives an error, older but deployable gives a
      // warning, newer gives an error, and a current version reports nothing.
      if (!version.isDeployable())
      {
        var issue = ValidationIssue.error()
                .message("Project version not compatible (too old). The project version is ''{0}'' but must be at least ''{1}''")
                .howToFix("Convert the project first in the Axon Ivy Designer to the latest version")
                .arg(version)
                .arg(80000);
        ctx.issue(issue);
      }
      else if (version.isOlder())
      {
        var issue = ValidationIssue.warning()
                .message("The project version is ''{0}''. It is compatible with this Axon Ivy Engine but not the latest available version ''{1}''")
                .howToFix("You may convert the project first in the Axon Ivy Designer to the latest version")
                .arg(version)
                .arg(120001);
        ctx.issue(issue);
      }
      else if (version.isNewer())
      {
        var issue = ValidationIssue.error()
                .message("The project version is ''{0}'' but must to be ''{1}''")
                .howToFix("You have to update the Axon Ivy Engine before you can deploy this project")
                .arg(version)
                .arg(120001);
        ctx.issue(issue);
      }
    }

    private void checkLibraryId()
    {
      // Collects the single library identifier shared by the process model's other versions. It is
      // reset to null when they disagree.
      String libraryId = null;
      try
      {
        var targetPmv = ctx.targetPmv();
        // Without a target process model version there is nothing deployed to compare against.
        if (targetPmv.isEmpty())
        {
          return;
        }

        IProcessModelVersion pmv = targetPmv.get();
        // The target version has no library of its own, so the identifier is inferred from its
        // sibling versions. For example, siblings with ids a, none, a infer a, while a, b infer
        // nothing and give no warning.
        if (pmv.getLibrary() == null)
        {
          for (var existingPmv : pmv.getProcessModel().getProcessModelVersions())
          {
            if (existingPmv.getLibrary() == null)
            {
              continue;
            }

            if (libraryId == null)
            {
              libraryId = existingPmv.getLibrary().getId();
            }
            else
            {
              if (!libraryId.equals(existingPmv.getLibrary().getId()))
              {
                libraryId = null;
                // Once two identifiers differ, no common one exists and later siblings cannot
                // restore it.
                break;
              }
            }
          }

          if (libraryId != null)
          {
            // Comparison uses the runtime form of the project's identifier, the same form library
            // ids are read in.
            if (!projectToDeploy.id().toRuntimeId().equals(libraryId))
            {
              var issue = ValidationIssue.warning()
                  .message("The projects that are deployed to this process model have another library identifier than the project that is deployed now. \nThe library identifier of the deployed projects are ''{0}''. \nThe library identifier of the project to deploy is ''{1}''")
                  .howToFix("You may want to create a new process model for this library")
                  .arg(libraryId)
                  .arg(projectToDeploy.id().toRuntimeId());
              ctx.issue(issue);
            }
          }

          return;
        }

        // The target version has its own library, so it is compared directly without looking at
        // siblings.
        libraryId = pmv.getLibrary().getId();
        if (!projectToDeploy.id().toRuntimeId().equals(libraryId))
        {
          var issue = ValidationIssue.warning()
              .message("The project that is deployed to this process model version has another library identifier than the project that is deployed now. \nThe library identifier of the deployed project is ''{0}''. \nThe library identifier of the project to deploy is ''{1}''")
              .howToFix("You may want to create a new process model version or process model for this library")
              .arg(libraryId).arg(projectToDeploy.id());
          ctx.issue(issue);
        }
      }
      catch (Exception ex)
      {
        ctx.exception(ex);
      }
    }

    private void checkLibraryVersion()
    {
      try
      {
        var targetPmv = ctx.targetPmv();
        if (targetPmv.isEmpty())
        {
          return;
        }

        IProcessModelVersion pmv = targetPmv.get();
        // A target version without a library has no version to compare with, so nothing is
        // reported.
        if (pmv.getLibrary() == null)
        {
          return;
        }

        // notEqual treats two nulls as equal and a single null as different, so a missing version
        // on one side still warns.
        if (ObjectUtils.notEqual(projectToDeploy.version().toRuntimeVersion(), pmv.getLibrary().getQualifiedVersion()))
        {
          var issue = ValidationIssue.warning()
              .message("The project that is deployed to this process model version has another library version than the project that is deployed now. \nThe library version of the deployed project is ''{0}''. \nThe library version of the project to deploy is ''{1}''")
              .howToFix("You may want to create a new process model version for this library")
              .arg(pmv.getLibrary().getQualifiedVersion())
              .arg(projectToDeploy.version());
          ctx.issue(issue);
        }
      }
      catch (Exception ex)
      {
        ctx.exception(ex);
      }
    }
  }
}
