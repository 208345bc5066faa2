/*
 * Returns the process model version a project deploys into, reusing an existing one where
 * ExistingPmvProvider finds it and otherwise creating a new one. A created version goes under the
 * process model named after the project, which is itself created when absent. The version found or
 * created is cached in existingPmv, so later calls return the same object. The constructor reads
 * the project description and its library configuration, and either may throw.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.IProcessModelVersionInternal;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.DeploymentOptions.TargetFileFormat;
import ch.veltavan.ivy.deployment.restricted.DeployArtifact;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ProcessModelVersionCreator
{
  private final String name;
  private final IApplication application;
  private IProcessModelVersionInternal existingPmv;
  private final IProject project;
  private final DeploymentOptions options;
  private final ExistingPmvProvider existingPmvProvider;

  public ProcessModelVersionCreator(IApplication application, IProject project, DeploymentOptions options) throws ResourceDataModelException, CoreException
  {
    this.application = application;
    this.project = project;
    this.options = options;
    this.name = project.getDescription().getName();
    var library = IProjectLibraryConfigurationManager.of(project).getLibrary();
    this.existingPmvProvider = new ExistingPmvProvider(application, library, options);
  }

  public IProcessModelVersion getOrCreate()
  {
    // Checking for an existing or earlier created version first means repeated calls return the
    // same version instead of creating another each time.
    var pmv = getExistingPmv();
    if (pmv != null)
    {
      return pmv;
    }
    var pm = application.findProcessModel(this.name);
    if (pm == null)
    {
      pm = application.createProcessModel(this.name);
    }

    var pmvFile = evalTargetProjectFile(pm);
    // The cast stores the new version in existingPmv, so getExistingPmv returns it from then on. A
    // null target file passes a null path, leaving the location up to createProcessModelVersion.
    this.existingPmv = (IProcessModelVersionInternal) pm.createProcessModelVersion(pmvFile == null ? null : pmvFile.toPath());
    return existingPmv;
  }

  private File evalTargetProjectFile(IProcessModel pm)
  {
    var rootFile = FileSystemResourcePersistencyService.getRootFile(this.project);
    // The version number doubles as the file name, e.g. "4" for an expanded directory or "4.iar"
    // for a packed archive.
    var pmvFileName = String.valueOf(getNextFreeVersion(pm));
    if (options.targetFileFormat().equals(TargetFileFormat.EXPANDED))
    {
      return new File(pm.getFileDirectory(), pmvFileName);
    }
    else if (options.targetFileFormat().equals(TargetFileFormat.PACKED))
    {
      return new File(pm.getFileDirectory(), pmvFileName+".iar");
    }
    else if (rootFile.isFile() && new DeployArtifact(rootFile.toPath()).isArchive())
    {
      // deploy archive as is
      return new File(pm.getFileDirectory(), pmvFileName+".iar");
    }
    // no explicit target file
    return null;
  }

  private static int getNextFreeVersion(IProcessModel pm)
  {
    // One above the highest existing number: versions 1 and 3 give 4, and a process model with no
    // versions gives 1.
    return pm.getProcessModelVersions().stream()
            .mapToInt(pmv -> pmv.getVersionNumber())
            .max().orElse(0) + 1;
  }

  public IProcessModelVersionInternal getExistingPmv()
  {
    // ensureProjectExists runs on every return, including for the cached version, so the project
    // is checked each time a version is handed out.
    if (this.existingPmv != null)
    {
      this.existingPmv.ensureProjectExists();
      return this.existingPmv;
    }
    var pmv = existingPmvProvider.get();
    if (pmv.isEmpty())
    {
      return null;
    }
    this.existingPmv = pmv.get();
    this.existingPmv.ensureProjectExists();
    return this.existingPmv;
  }

  public IProject project()
  {
    return this.project;
  }

  public String getProjectName()
  {
    return this.name;
  }
}
