/*
 * Checks a project directory for deployment problems by mounting it as a throwaway process model
 * in the system application and running every registered validation checker on it.
 * prepareIvyProject creates that temporary model, records the target version or application the
 * project is meant for, and adds the project's library when it is missing. validate builds one
 * ValidationContext per checker from those records and collects the reported issues.
 * finishValidation deletes the temporary models and forgets all targets. The constructor calls it
 * too, so creating a validator already clears any temporary models in the system application.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;
import ch.veltavan.ivy.deployment.restricted.IProjectDeploymentValidationCheck;
import ch.veltavan.ivy.deployment.restricted.IProjectDeploymentValidationIssue;
import ch.veltavan.ivy.deployment.restricted.IProjectDeploymentValidationMonitor;
import ch.veltavan.ivy.deployment.restricted.IValidationChecker;
import ch.veltavan.ivy.deployment.restricted.ProjectDeploymentValidationCheckExtension;
import ch.veltavan.ivy.deployment.restricted.ValidationContext;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class DeploymentValidator {

  public static final String TEMP_PROCESS_MODEL_PREFIX = "_tPmv_";

  /**
   * Keyed by the temporary project that prepareIvyProject returns; createValidationContext reads
   * it when validate gets no explicit target.
   */
  private final Map<IIvyProject, IProcessModelVersion> targetProcessModelVersionMapping = new HashMap<>();
  private final Map<IIvyProject, IApplication> targetApplicationMapping = new HashMap<>();

  private final IApplicationRepository apps;
  private final IApplication systemApp;

  @Inject
  public DeploymentValidator(IApplicationRepository apps) {
    this.apps = apps;
    // When the repository has no system application, DeploymentValidation.createSystemApp supplies
    // one to host the temporary models.
    this.systemApp = apps.system().orElseGet(DeploymentValidation::createSystemApp);
    finishValidation();
  }

  public static DeploymentValidator create() {
    return DiCore.getGlobalInjector().getInstance(DeploymentValidator.class);
  }

  public IIvyProject prepareIvyProject(ProjectLocation projectLocation, IApplication application,
          IProgressMonitor progressMonitor)
          throws Exception {

    API.checkParameterNotNull(application, "application");
    IIvyProject ivyProject = prepareIvyProject(projectLocation, (IProcessModelVersion)null, progressMonitor);
    // The project is prepared without a target version first, and the target application is
    // recorded afterwards, so validation later resolves the application from this map.
    targetApplicationMapping.put(ivyProject, application);
    return ivyProject;
  }

  public IIvyProject prepareIvyProject(ProjectLocation projectLocation, IProcessModel processModel,
          IProgressMonitor progressMonitor)
          throws Exception {

    // A process model contributes only its owning application; the model itself is not recorded.
    return prepareIvyProject(projectLocation, processModel.getApplication(), progressMonitor);
  }

  public IIvyProject prepareIvyProject(ProjectLocation projectLocation, IProcessModelVersion targetPmv,
          IProgressMonitor monitor) throws Exception {

    // Checked before the monitor starts, so a location without a project descriptor fails with
    // InvalidParameterException and creates no temporary model.
    if(!projectLocation.containsProjectDescriptor()) {
      throw new InvalidParameterException("Project file '" + projectLocation + "' does not point to an existing ivy project!");
    }

    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Creating temporary ivy project", 3);
    try {
      IProcessModelVersion tmpPmv = createTemporaryProcessModel(systemApp, projectLocation);
      monitor.worked(1);
      IIvyProject tmpIvyProject = IvyProjectNavigationUtil.getIvyProject(tmpPmv);

      if (targetPmv != null) {
        targetProcessModelVersionMapping.put(tmpIvyProject, targetPmv);
      }
      monitor.worked(1);
      ILibraryConfiguration library = tmpIvyProject.getLibrary();
      // The lookup uses the same version as both lower and upper bound, so only an exact match
      // counts as present. Otherwise the temporary version gets a library with the configured id
      // and version.
      if (isLibraryMissing(tmpPmv, library)) {
        tmpPmv.createLibrary(library.getId().toRuntimeId(), library.getVersion().toRuntimeVersion());
      }
      monitor.worked(1);
      return tmpIvyProject;
    } finally {
      monitor.done();
    }
  }

  private boolean isLibraryMissing(IProcessModelVersion pmv, ILibraryConfiguration library) {
    QualifiedVersion version = library.getVersion().toRuntimeVersion();
    if (pmv.getApplication().findLibrary(library.getId().toRuntimeId(), version, version) == null) {
      return true;
    }
    return false;
  }

  private IProcessModelVersion createTemporaryProcessModel(IApplication application, ProjectLocation projectLocation) {
    // Removing the dashes from a random UUID leaves 32 hex characters, so the model name is _tPmv_
    // followed by those characters.
    String uniqueIdWithoutIllegalPmvNameChars = StringUtils.remove(UUID.randomUUID().toString(), "-");
    String tempProcessModelName = TEMP_PROCESS_MODEL_PREFIX + uniqueIdWithoutIllegalPmvNameChars;
    IProcessModel processModel = application.createProcessModel(tempProcessModelName,
        "temporary process model for validation");
    // Appending the int 1 concatenates the digit, so the project name is the model name followed
    // by 1.
    String projectName = tempProcessModelName + 1;
    IProcessModelVersion pmv = processModel.createProcessModelVersion("temp",
        "temporary process model for validation", projectName, projectLocation.file(), 0, "System", "localhost");
    return pmv;
  }

  public List<IProjectDeploymentValidationIssue> validate(IIvyProject project,
      IProgressMonitor progressMonitor) {
    return validate(project, null, progressMonitor);
  }

  public List<IProjectDeploymentValidationIssue> validate(IIvyProject project,
      IProcessModelVersion targetProcessModelVersion, IProgressMonitor monitor) {

    List<IValidationChecker> validationChecks = createValidationChecks();

    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // One work unit per checker, and each checker runs with a sub-monitor for its single unit.
    monitor.beginTask("Validate", validationChecks.size());
    try {
      // A fresh monitor per call keeps issues from earlier validate calls out; the returned list
      // is this monitor's own list.
      ValidationMonitor validationMonitor = new ValidationMonitor();
      for (IValidationChecker checker : validationChecks) {

        ValidationContext context = createValidationContext(checker, validationMonitor, project, targetProcessModelVersion);
        checker.validate(project.getProject(), context, MonitorUtil.newSub(monitor, 1));
      }

      return validationMonitor.issues;
    } finally {
      monitor.done();
    }
  }

  private ValidationContext createValidationContext(IValidationChecker checker,
      ValidationMonitor validationMonitor, IIvyProject project, IProcessModelVersion targetProcessModelVersion) {

    // An explicit target version wins, then the one recorded by prepareIvyProject, and a version's
    // application takes precedence over a recorded application. If neither map knows the project,
    // the context gets null for both.
    if(targetProcessModelVersion == null) {
      targetProcessModelVersion = targetProcessModelVersionMapping.get(project);
    }
    IApplication app;
    if (targetProcessModelVersion != null) {
      app = targetProcessModelVersion.getApplication();
    } else {
      app = targetApplicationMapping.get(project);
    }

    return new ValidationContext(checker, validationMonitor, app, targetProcessModelVersion);
  }

  private static final class ValidationMonitor implements IProjectDeploymentValidationMonitor {

    /**
     * Only reportIssue adds to this list; start and finish notifications are ignored.
     */
    List<IProjectDeploymentValidationIssue> issues = new ArrayList<>();

    @Override
    public void checkStarted(IProjectDeploymentValidationCheck check) {}

    @Override
    public void reportIssue(IProjectDeploymentValidationCheck check,
        IProjectDeploymentValidationIssue issue) {
      this.issues.add(issue);
    }

    @Override
    public void checkFinished(IProjectDeploymentValidationCheck check) {}
  }

  private List<IValidationChecker> createValidationChecks() {
    return ProjectDeploymentValidationCheckExtension.getImplementationsFor();
  }

  public void finishValidation() {
    removeTemporaryProcessModels();
    targetProcessModelVersionMapping.clear();
    targetApplicationMapping.clear();
  }

  private void removeTemporaryProcessModels() {
    for (IApplication app : apps.all()) {
      for (IProcessModel pm : app.getProcessModels()) {
        if (isTemporaryProcessModel(pm)) {
          // The libraries of each version are deleted before the model itself is removed from its
          // application.
          for (var pmv : pm.getProcessModelVersions()) {
            pmv.deleteLibrary();
          }
          app.deleteProcessModel(pm.getName());
        }
      }
    }
  }

  public static boolean isTemporaryProcessModelVersion(IProcessModelVersion pmv) {
    return isTemporaryProcessModel(pmv.getProcessModel());
  }

  private static boolean isTemporaryProcessModel(IProcessModel processModel) {
    // A model with the prefix in an application that is not the system one is not treated as
    // temporary and survives cleanup.
    if (processModel.getApplication().isSystem() &&
        StringUtils.startsWith(processModel.getName(), TEMP_PROCESS_MODEL_PREFIX)) {
      return true;
    }
    return false;
  }

}
