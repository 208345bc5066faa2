/*
 * Runs deployment validators against projects before they are deployed for real. Each project is
 * first loaded into a temporary process model of the system application, with its library created
 * there if absent, and the intended target version or application is remembered for that temporary
 * project. validate builds a context for each validator from those mappings. finishValidation
 * deletes the temporary process models and resets the mappings; the constructor calls it too, so a
 * new instance starts without leftovers in the system application.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.app.NewApplication;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;
import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.security.ISecurityContextRepository;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;

public class DeploymentValidation
{
  /**
   * Prefix that marks a process model as temporary; removeTemporaryProcessModels deletes only
   * system-application models with this prefix.
   */
  public static final String TEMP_PROCESS_MODEL_PREFIX = "_tPmv_";
  /**
   * Both maps are keyed by the temporary project returned from prepareIvyProject, not by the
   * source location.
   */
  private final Map<IProject, IProcessModelVersion> targetPmvMapping = new HashMap<>();
  private final Map<IProject, IApplication> targetAppMapping = new HashMap<>();
  private final IApplication systemApp;
  private final List<IProject> projectsToDeploy = new ArrayList<>();

  @Inject
  public DeploymentValidation(IApplicationRepository apps)
  {
    this.systemApp = apps.system().orElseGet(() -> createSystemApp());
    finishValidation();
  }

  static IApplication createSystemApp()
  {
    NewApplication newApp = NewApplication.create("system")
            .active(false)
            .toNewApplication();
    return IApplicationRepository.of(ISecurityContextRepository.instance().getSystem()).create(newApp);
  }

  public static DeploymentValidation create()
  {
    return DiCore.getGlobalInjector().getInstance(DeploymentValidation.class);
  }

  public IProject prepareIvyProject(ProjectLocation projectLocation, IApplication application) throws Exception
  {
    API.checkParameterNotNull(application, "application");
    // The application is recorded instead of a target version; app falls back to it when no
    // version is known.
    IProject ivyProject = prepareIvyProject(projectLocation, (IProcessModelVersion) null);
    targetAppMapping.put(ivyProject, application);
    return ivyProject;
  }

  public IProject prepareIvyProject(ProjectLocation projectLocation, IProcessModelVersion targetPmv) throws Exception
  {
    if (!projectLocation.containsProjectDescriptor())
    {
      throw new InvalidParameterException("Project file '" + projectLocation + "' does not point to an existing ivy project!");
    }
    IProcessModelVersion tmpPmv = createTemporaryProcessModel(systemApp, projectLocation);
    IProject tmpIvyProject = tmpPmv.getProject();
    if (targetPmv != null)
    {
      targetPmvMapping.put(tmpIvyProject, targetPmv);
    }
    ILibraryConfiguration library = IProjectLibraryConfigurationManager.of(tmpIvyProject).getLibrary();
    if (isLibraryMissing(tmpPmv, library))
    {
      // isLibraryMissing searched for exactly this id and version, so a library is added only when
      // that exact version is absent.
      tmpPmv.createLibrary(library.getId().toRuntimeId(), library.getVersion().toRuntimeVersion());
    }
    return tmpIvyProject;
  }

  private boolean isLibraryMissing(IProcessModelVersion pmv, ILibraryConfiguration library)
  {
    QualifiedVersion version = library.getVersion().toRuntimeVersion();
    // The lower and upper bounds are the same version, so only an exact match counts.
    if (pmv.getApplication().findLibrary(library.getId().toRuntimeId(), version, version) == null)
    {
      return true;
    }
    return false;
  }

  private IProcessModelVersion createTemporaryProcessModel(IApplication application, ProjectLocation projectLocation)
  {
    // Removing the dashes from a random UUID gives names such as
    // "_tPmv_123e4567e89b12d3a456426614174000".
    String tmpPmvName = StringUtils.remove(UUID.randomUUID().toString(), "-");
    String tmpPmName = TEMP_PROCESS_MODEL_PREFIX + tmpPmvName;
    IProcessModel pm = application.createProcessModel(tmpPmName);
    IProcessModelVersion pmv = pm.createProcessModelVersion(projectLocation.path());
    // Each temporary project is listed, so every validation context receives the whole batch that
    // is being deployed.
    projectsToDeploy.add(pmv.getProject());
    return pmv;
  }

  public List<ValidationIssue> validate(IProject project, IProcessModelVersion targetPmv)
  {
    List<DeploymentValidator> validators = DeploymentValidator.all();
    ArrayList<ValidationIssue> issues = new ArrayList<>();

    for (DeploymentValidator checker : validators)
    {
      // A fresh context for each validator keeps the issues of one validator from being added
      // again with those of the next.
      ValidationContext context = createValidationContext(project, targetPmv);
      try
      {
        checker.validate(context);
      }
      catch(Exception ex)
      {
        // An exception from a validator becomes issues of its own context, so the remaining
        // validators still run.
        context.exception(ex);
      }
      issues.addAll(context.issues());
    }

    return issues;
  }

  private ValidationContext createValidationContext(IProject project, IProcessModelVersion targetPmv)
  {
    if (targetPmv == null)
    {
      // A null argument falls back to the version recorded by prepareIvyProject. If none was
      // recorded, app uses the application mapping, and without both the context gets a null
      // application.
      targetPmv = targetPmvMapping.get(project);
    }
    IApplication app = app(project, targetPmv);
    return new ValidationContext(project.getProject(), app, targetPmv, projectsToDeploy);
  }

  private IApplication app(IProject project, IProcessModelVersion targetPmv)
  {
    if (targetPmv == null)
    {
      return targetAppMapping.get(project);
    }
    return targetPmv.getApplication();
  }

  public void finishValidation()
  {
    removeTemporaryProcessModels();
    targetPmvMapping.clear();
    targetAppMapping.clear();
    projectsToDeploy.clear();
  }

  private void removeTemporaryProcessModels()
  {
    for (IProcessModel pm : this.systemApp.getProcessModels())
    {
      if (isTemporaryProcessModel(pm))
      {
        for (IProcessModelVersion pmv : pm.getProcessModelVersions())
        {
          // Each version's library is deleted before its process model is removed.
          pmv.deleteLibrary();
        }
        this.systemApp.deleteProcessModel(pm.getName());
      }
    }
  }

  public static boolean isTemporaryProcessModelVersion(IProcessModelVersion pmv)
  {
    return isTemporaryProcessModel(pmv.getProcessModel());
  }

  private static boolean isTemporaryProcessModel(IProcessModel pm)
  {
    // Both conditions are required, so a process model with the prefix in a normal application is
    // never treated as temporary.
    if (pm.getApplication().isSystem() && StringUtils.startsWith(pm.getName(), TEMP_PROCESS_MODEL_PREFIX))
    {
      return true;
    }
    return false;
  }

}
