/*
 * Validates a project before deployment through a per-call Validator that holds the context and
 * the project's library configuration, loaded once from its pom. The version check reports too old
 * or too new projects as errors and an older but compatible one as a warning. The library id and
 * version checks compare against the target process model version, if there is one, and only warn;
 * exceptions inside them go to the context instead of propagating.
 */
package ch.veltavan.ivy.project.deployment.impl;

import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.library.PomToLibrary;
import ch.veltavan.ivy.project.IvyProjectVersion;

import org.apache.commons.lang3.ObjectUtils;

public class ProjectAndLibraryDeploymentValidator implements DeploymentValidator
{

  @Override
  public void validate(ValidationContext context)
  {
    // A fresh Validator per call ties the loaded library configuration to this one context.
    new Validator(context).validate();
  }

  private static class Validator
  {

    private final ValidationContext ctx;
    private final PomToLibrary.Load projectToDeploy;

    private Validator(ValidationContext ctx)
    {
      this.ctx = ctx;
      // Loaded in the constructor, outside any try, so a failure here propagates out of validate
      // rather than being reported through ctx.exception.
      projectToDeploy = PomToLibrary.toLibraryConfiguration(ctx.projectToDeploy());
    }

    private void validate()
    {
      // Each check reports its own issues, so one project can receive several.
      checkProjectVersion();
      checkLibraryId();
      checkLibraryVersion();
    }

    private void checkProjectVersion()
    {
      var version = IvyProjectVersion.of(ctx.projectToDeploy());
      // The branches are exclusive: a non-deployable version yields only the error, whatever the
      // other predicates would say.
      if (!version.isDeployable())
      {
        var issue = ValidationIssue.error()
            .message("Project version not compatible (too old). "
                + "The project version is ''{0}'' but must be at least ''{1}''")
            .howToFix("Convert the project first in the Axon Ivy Designer to the latest version")
            .arg(version).arg(IvyProjectVersion.OLDEST_DEPLOYABLE);
        ctx.issue(issue);
      }
      else if (version.isOlder())
      {
        // Reached only for deployable versions; an older one can still be deployed, so it is just
        // a warning.
        var issue = ValidationIssue.warning()
            .message("The project version is ''{0}''. "
                + "It is compatible with this Axon Ivy Engine but not the latest available version ''{1}''")
            .howToFix("You may convert the project first in the Axon Ivy Designer to the latest version")
            .arg(version).arg(IvyProjectVersion.CURRENT);
        ctx.issue(issue);
      }
      else if (version.isNewer())
      {
        // A project newer than this engine supports is blocked with an error.
        var issue = ValidationIssue.error()
            .message("The project version is ''{0}'' but must to be ''{1}''")
            .howToFix("You have to update the Axon Ivy Engine before you can deploy this project")
            .arg(version).arg(IvyProjectVersion.CURRENT);
        ctx.issue(issue);
      }
    }

    private void checkLibraryId()
    {
      // Ends up holding either the target's own library id or one id shared by every
      // library-bearing version of its process model.
      String libraryId = null;
      try
      {
        var targetPmv = ctx.targetPmv();
        // Without a target process model version there is nothing to compare, so no issue is
        // raised.
        if (targetPmv.isEmpty())
        {
          return;
        }
        var pmv = targetPmv.get();
        // When the target version has no library, the check falls back to the libraries of the
        // other versions in the same process model.
        if (pmv.getLibrary() == null)
        {
          for (var existingPmv : pmv.getProcessModel().getProcessModelVersions())
          {
            if (existingPmv.getLibrary() == null)
            {
              continue;
            }
            // Example: versions with libraries a, none, a yield libraryId a; a then b resets it to
            // null and stops, so no warning follows.
            if (libraryId == null)
            {
              libraryId = existingPmv.getLibrary().getId();
              continue;
            }
            if (!libraryId.equals(existingPmv.getLibrary().getId()))
            {
              // versions of this process model define different libraries: no common identifier to check against
              libraryId = null;
              break;
            }
          }
          // Warns only when a common id was found and it differs from the runtime id of the
          // project to deploy; a model without any library raises nothing.
          if (libraryId != null && !projectToDeploy.id().toRuntimeId().equals(libraryId))
          {
            var issue = ValidationIssue.warning()
                .message("The projects that are deployed to this process model have another library identifier than the project that is deployed now. \n"
                    + "The library identifier of the deployed projects are ''{0}''. \n"
                    + "The library identifier of the project to deploy is ''{1}''")
                .howToFix("You may want to create a new process model for this library")
                .arg(libraryId).arg(projectToDeploy.id().toRuntimeId());
            ctx.issue(issue);
          }
          // Skips the direct comparison below, which needs the target's own library.
          return;
        }
        libraryId = pmv.getLibrary().getId();
        // Compares against the runtime form of the id, while the message argument passes the id
        // object itself.
        if (!projectToDeploy.id().toRuntimeId().equals(libraryId))
        {
          var issue = ValidationIssue.warning()
              .message("The project that is deployed to this process model version has another library "
                  + "identifier than the project that is deployed now. \n"
                  + "The library identifier of the deployed project is ''{0}''. \n"
                  + "The library identifier of the project "
                  + "to deploy is ''{1}''")
              .howToFix("You may want to create a new process model version or process model for this library")
              .arg(libraryId).arg(projectToDeploy.id());
          ctx.issue(issue);
        }
      }
      catch (Exception ex)
      {
        // A failure while reading the target is recorded on the context, letting the remaining
        // check still run.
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
        var pmv = targetPmv.get();
        // No fallback to other versions here, unlike the id check: without its own library the
        // target has no version to compare.
        if (pmv.getLibrary() == null)
        {
          return;
        }
        else if (ObjectUtils.notEqual(projectToDeploy.version().toRuntimeVersion(), pmv.getLibrary().getQualifiedVersion()))
        {
          // ObjectUtils.notEqual treats two nulls as equal, so this warns only when exactly one is
          // null or both differ.
          var issue = ValidationIssue.warning()
              .message("The project that is deployed to this process model version has another library version"
                  + " than the project "
                  + "that is deployed now. \n"
                  + "The library version of the deployed project is ''{0}''. \n"
                  + "The library version of the project to deploy is ''{1}''")
              .howToFix("You may want to create a new process model version for this library")
              .arg(pmv.getLibrary().getQualifiedVersion())
              .arg(projectToDeploy.version());
          ctx.issue(issue);
        }
      }
      catch (Exception ex)
      {
        // Recorded like in the id check, so validate still completes.
        ctx.exception(ex);
      }
    }
  }

}
