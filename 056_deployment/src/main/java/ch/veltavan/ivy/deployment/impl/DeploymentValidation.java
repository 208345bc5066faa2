/*
 * Validates projects before deployment by loading each one into a temporary process model under
 * the system application and running every registered DeploymentValidator against it.
 * prepareIvyProject creates the temporary model and records the intended target version or
 * application for the resulting Eclipse project; validate looks these up later. A batch ends with
 * finishValidation, which deletes the temporary models, closes the prepared projects, drops their
 * cache and clears the per-instance mappings.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.app.NewApplication;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.deployment.synch.impl.ProjectLocation;
import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;

import jakarta.inject.Inject;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class DeploymentValidation
{
  /**
   * Temporary models are recognised by this prefix, but only together with the owning application
   * being the system application.
   */
  public static final String TEMP_PROCESS_MODEL_PREFIX = "_tPmv_";
  private final Map<IProject, IProcessModelVersion> targetPmvMapping = new HashMap<>();
  private final Map<IProject, IApplication> targetAppMapping = new HashMap<>();
  private final IApplication systemApp;
  /**
   * Every temporary project created here; each ValidationContext receives it, and finishValidation
   * closes each one.
   */
  private final List<IProject> projectsToDeploy = new ArrayList<>();

  @Inject
  public DeploymentValidation(IApplicationRepository apps)
  {
    // The system application hosts the temporary models and is created inactive if missing.
    // Calling finishValidation at once removes temporary models left over in it.
    systemApp = apps.system().orElseGet(this::createSystemApp);
    finishValidation();
  }

  private IApplication createSystemApp()
  {
    var newApp = NewApplication.create("system").active(false).toNewApplication();
    return IApplicationRepository.of(ISecurityContextRepository.instance().getSystem()).create(newApp);
  }

  public static DeploymentValidation create()
  {
    return DiCore.getGlobalInjector().getInstance(DeploymentValidation.class);
  }

  public IProject prepareIvyProject(ProjectLocation projectLocation, IApplication application)
  {
    API.checkParameterNotNull(application, "application");
    // Prepares the project under Sudo without a target version, then records the target
    // application so app() can fall back to it.
    var ivyProject = Sudo.get(() -> prepareIvyProject(projectLocation, (IProcessModelVersion)null));
    targetAppMapping.put(ivyProject, application);
    return ivyProject;
  }

  public IProject prepareIvyProject(ProjectLocation projectLocation, IProcessModelVersion targetPmv)
  {
    if (!projectLocation.containsProjectDescriptor())
    {
      throw new InvalidParameterException("Project file '"+projectLocation+"' does not point to an existing ivy project!");
    }
    var tmpPmv = createTemporaryProcessModel(systemApp, projectLocation);
    var tmpIvyProject = IProcessModelVersionInternal.of(tmpPmv).getEclipseProject();
    if (targetPmv != null)
    {
      targetPmvMapping.put(tmpIvyProject, targetPmv);
    }
    var library = ILibraryConfiguration.of(tmpIvyProject);
    // Adds a library to the temporary version, with id and version taken from the project
    // configuration, unless the system application already has one that the lookup finds with that
    // version as both bounds.
    if (isLibraryMissing(tmpPmv, library))
    {
      tmpPmv.createLibrary(library.getId().toRuntimeId(), library.getVersion().toRuntimeVersion());
    }
    return tmpIvyProject;
  }

  private boolean isLibraryMissing(IProcessModelVersion pmv, ILibraryConfiguration library)
  {
    var version = library.getVersion().toRuntimeVersion();
    if (pmv.getApplication().findLibrary(library.getId().toRuntimeId(), version, version) == null)
    {
      return true;
    }
    return false;
  }

  private IProcessModelVersion createTemporaryProcessModel(IApplication application, ProjectLocation projectLocation)
  {
    // A random UUID without its dashes keeps each name unique: the prefix followed by 32 hex
    // digits.
    var tmpPmvName = UUID.randomUUID().toString().replace("-", "");
    var tmpPmName = TEMP_PROCESS_MODEL_PREFIX + tmpPmvName;
    IProcessModel pm = Sudo.get(() -> application.createProcessModel(tmpPmName));
    var pmv = pm.createProcessModelVersion(projectLocation.path());
    projectsToDeploy.add(IProcessModelVersionInternal.of(pmv).getEclipseProject());
    return pmv;
  }

  public List<ValidationIssue> validate(IProject project, IProcessModelVersion targetPmv)
  {
    var validators = DeploymentValidator.all();
    var issues = new ArrayList<ValidationIssue>();
    for(var checker : validators)
    {
      // Each validator gets a fresh context, so issues from different validators do not mix. An
      // exception thrown by a validator is recorded in its context and does not stop the remaining
      // validators.
      ValidationContext context = createValidationContext(project, targetPmv);
      try
      {
        checker.validate(context);
      }
      catch (Exception ex)
      {
        context.exception(ex);
      }
      issues.addAll(context.issues());
    }
    return issues;
  }

  private ValidationContext createValidationContext(IProject project, IProcessModelVersion targetPmv)
  {
    // An explicit target version takes precedence. Otherwise the version mapped during preparation
    // is used, and if none was mapped, app() falls back to the mapped application.
    if (targetPmv == null)
    {
      targetPmv = targetPmvMapping.get(project);
    }
    var app = app(project, targetPmv);
    return new ValidationContext(project.getProject(), app, targetPmv, projectsToDeploy);
  }

  private IApplication app(IProject project, IProcessModelVersion targetPmv)
  {
    if (targetPmv==null)
    {
      return targetAppMapping.get(project);
    }
    return targetPmv.getApplication();
  }

  public void finishValidation()
  {
    // Temporary models are removed first. A CoreException while closing a project ends the loop as
    // a RuntimeException before the collections are cleared.
    Sudo.run(this::removeTemporaryProcessModels);

    for(IProject project : projectsToDeploy)
    {
      try
      {
        project.close(new NullProgressMonitor());
        ((FileSystemResourcePersistencyService)IResourcePersistencyService.instance()).removeCache(project);
      }
      catch (CoreException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    this.targetPmvMapping.clear();
    this.targetAppMapping.clear();
    this.projectsToDeploy.clear();
  }

  private void removeTemporaryProcessModels()
  {
    try
    {
      // For each temporary model, every version's library and application project are deleted
      // before the model itself.
      for (var pm : systemApp.getProcessModels())
      {
        if (isTemporaryProcessModel(pm))
        {
          for (var pmv : pm.getProcessModelVersions())
          {
            pmv.deleteLibrary();
            var appProject = Project.of(pmv);
            if (appProject != null)
            {
              appProject.app().projects().delete(appProject);
            }
          }
          try
          {
            var pmName = pm.getName();
            // A model that is already deleted is skipped here; the outer catch quietly ends the
            // whole sweep on the same exception from anywhere else.
            systemApp.deleteProcessModel(pmName);
          }
          catch (PersistentObjectDeletedException ex)
          {
            // ignore
          }
        }
      }
    }
    catch (PersistentObjectDeletedException ex)
    {
      // ignore
    }
  }

  public static boolean isTemporaryProcessModelVersion(IProcessModelVersion pmv)
  {
    return isTemporaryProcessModel(pmv.getProcessModel());
  }

  private static boolean isTemporaryProcessModel(IProcessModel pm)
  {
    // A model with the prefix that belongs to an ordinary application does not count as temporary.
    if (pm.getApplication().isSystem()
            && Strings.CS.startsWith(pm.getName(), TEMP_PROCESS_MODEL_PREFIX))
    {
      return true;
    }
    return false;
  }
}
