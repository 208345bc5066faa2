/*
 * Puts a File-based API in front of an internal DeploymentValidator, turning each directory into a
 * ProjectLocation and forwarding each call. The constructor is private and the global injector
 * fills in the application repository, so instances come from create(). Callers prepare a project
 * against an application, a process model or a target version, then validate it, and finally call
 * finishValidation to remove the temporary process models that preparation created.
 */
package ch.veltavan.ivy.deployment;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.deployment.internal.DeploymentValidator;
import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;
import ch.veltavan.ivy.deployment.restricted.IProjectDeploymentValidationIssue;
import ch.veltavan.ivy.project.IIvyProject;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;

@PublicAPI(IvyScriptVisibility.HIDDEN)
@Deprecated(forRemoval = true, since = "9.3")
@SuppressWarnings("deprecation")
public class ProjectDeploymentValidator {

  /**
   * Each wrapper holds its own DeploymentValidator, so the project-to-target mappings that
   * prepareIvyProject records are seen only by validate calls on the same instance.
   */
  private final DeploymentValidator validator;

  @Inject
  private ProjectDeploymentValidator(IApplicationRepository apps) {
    this.validator = new DeploymentValidator(apps);
  }

  public static ProjectDeploymentValidator create() {
    return DiCore.getGlobalInjector().getInstance(ProjectDeploymentValidator.class);
  }

  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public IIvyProject prepareIvyProject(File projectDirectory,
          final IApplication application, IProgressMonitor progressMonitor)
          throws Exception {
    // Uses ProjectLocation.of, unlike the deploy path's ofNullable; the internal validator then
    // rejects a location without a project descriptor by throwing InvalidParameterException.
    return validator.prepareIvyProject(ProjectLocation.of(projectDirectory), application, progressMonitor);
  }

  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public IIvyProject prepareIvyProject(File projectDirectory,
          final IProcessModel processModel, IProgressMonitor progressMonitor)
          throws Exception {
    return validator.prepareIvyProject(ProjectLocation.of(projectDirectory), processModel, progressMonitor);
  }

  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public IIvyProject prepareIvyProject(File projectDirectory,
          final IProcessModelVersion targetPmv, IProgressMonitor progressMonitor)
          throws Exception {
    return validator.prepareIvyProject(ProjectLocation.of(projectDirectory), targetPmv, progressMonitor);
  }

  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public List<IProjectDeploymentValidationIssue> validate(IIvyProject project,
          IProgressMonitor progressMonitor) {
    // With no target version given, the target comes from what prepareIvyProject recorded for this
    // project on this instance.
    return validator.validate(project, progressMonitor);
  }

  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public List<IProjectDeploymentValidationIssue> validate(IIvyProject project,
          IProcessModelVersion targetPmv, IProgressMonitor progressMonitor) {
    return validator.validate(project, targetPmv, progressMonitor);
  }

  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public void finishValidation() {
    // Removes temporary process models found in every application of the repository, not only
    // those this instance prepared, and clears this instance's mappings.
    validator.finishValidation();
  }

}
