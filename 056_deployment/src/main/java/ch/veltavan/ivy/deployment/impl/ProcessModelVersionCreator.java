/*
 * Finds or creates the process model version that a project is deployed into within an
 * application. getOrCreate first asks ExistingPmvProvider for a match; failing that, it finds or
 * creates a process model named after the project and adds a new version to it. The resulting
 * version is cached in existingPmv, so later calls return it without a new lookup, and each call
 * makes sure its project exists.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ProcessModelVersionCreator
{
  private final String name;
  private final IApplication application;
  /**
   * Not final because getExistingPmv or getOrCreate fills it lazily, and it is reused after that.
   */
  private IProcessModelVersionInternal existingPmv;
  private final IProject project;
  private final ExistingPmvProvider existingPmvProvider;

  public ProcessModelVersionCreator(IApplication application, IProject project,
          DeploymentOptions options) throws ResourceDataModelException, CoreException
  {
    this.application = application;
    this.project = project;
    this.name = project.getDescription().getName();
    var library = ILibraryConfiguration.of(project);
    this.existingPmvProvider = new ExistingPmvProvider(application, library, options);
  }

  public IProcessModelVersion getOrCreate()
  {
    var pmv = getExistingPmv();
    if (pmv != null)
    {
      return pmv;
    }

    var pm = this.application.findProcessModel(name);
    if (pm == null)
    {
      pm = application.createProcessModel(name);
    }
    // Set only when the project root is an archive file; for a project folder the path is null.
    Path pmvFile = evalTargetProjectFile(pm);
    existingPmv = (IProcessModelVersionInternal) pm.createProcessModelVersion(pmvFile);
    return existingPmv;
  }

  private Path evalTargetProjectFile(IProcessModel pm)
  {
    File rootFile = FileSystemResourcePersistencyService.getRootFile(project);
    // The next number is one more than the highest existing version, and the file is named after
    // it: versions 1 and 3 give 4.iar, and a model with no versions gives 1.iar, placed in the
    // model's file directory.
    String pmvFileName = String.valueOf(getNextFreeVersion(pm));
    if (rootFile.isFile() && new DeployArtifact(rootFile.toPath()).isArchive())
    {
      return Path.of(pm.getFileDirectory()).resolve(pmvFileName + ".iar");
    }
    return null;
  }

  private static int getNextFreeVersion(IProcessModel pm)
  {
    return pm.getProcessModelVersions().stream()
            .mapToInt(IProcessModelVersion::getVersionNumber)
            .max()
            .orElse(0) + 1;
  }

  public IProcessModelVersionInternal getExistingPmv()
  {
    if (existingPmv != null)
    {
      existingPmv.ensureProjectExists();
      return existingPmv;
    }
    var pmv = existingPmvProvider.get();
    if (pmv.isEmpty())
    {
      return null;
    }
    existingPmv = pmv.get();
    existingPmv.ensureProjectExists();
    return existingPmv;
  }

  public IProject project()
  {
    return project;
  }

  public String getProjectName()
  {
    return this.name;
  }
}
