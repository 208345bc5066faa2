/*
 * Base provider for process managers: it decides which workspace resources are process data models
 * and searches the per-project managers for processes. A resource qualifies only when it is a file
 * ending in .p.json, ignoring case, and its first project-relative segment is src_hd, processes or
 * src_rd. findProcess asks each project manager in turn and returns the first hit. findProcessRdm
 * only looks at managers and models already loaded in memory.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.ProcessNameExtensions;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;

import jakarta.inject.Inject;

import java.util.Optional;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public abstract class ProcessRdmProvider extends AbstractResourceDataModelProvider<IProjectProcessManager, IProcess>
        implements IProcessManager
{
  protected IOverrideManager overrideManager;

  @Inject
  public ProcessRdmProvider(IResourceDataModelProviderManager globalResourceManager, IOverrideManager overrideManager)
  {
    super(globalResourceManager, "Process");
    this.overrideManager = overrideManager;
  }

  public boolean isDataModelResource(IResource resource)
  {
    // Resource type constants are positive, so a type of zero or less is rejected before any name
    // check.
    if (resource == null || resource.getType() <= 0)
    {
      return false;
    }
    if (ProcessNameExtensions.isProcess(resource))
    {
      return containedInProcessDirectory(resource);
    }
    return false;
  }

  public boolean hasDataModelResources(IFolder container)
  {
    return containedInProcessDirectory(container);
  }

  private boolean containedInProcessDirectory(IResource resource)
  {
    IPath path = resource.getProjectRelativePath();
    String firstSegment = path.segment(0);
    if (firstSegment != null)
    {
      // These folder names are matched case-sensitively, unlike the ignore-case check in
      // ProcessRdm.getProcessPath.
      if (("src_hd".equals(firstSegment) || "processes".equals(firstSegment) || "src_rd".equals(firstSegment)))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public IProcess findProcess(String processId) throws ResourceDataModelException
  {
    for (IProjectProcessManager projectManager : getProjectDataModels())
    {
      // false keeps each manager to its own processes; the loop covers the other projects itself.
      IProcess proc = projectManager.findProcess(processId, false);
      if (proc != null)
      {
        return proc;
      }
    }
    return null;
  }

  @Override
  public Optional<IProcess> findProcessRdm(ch.veltavan.ivy.process.model.Process process)
  {
    // Matching uses identity, so only the exact loaded model instance is found, not an equal copy.
    return getCachedProjectDataModels().stream()
            .flatMap(pm -> pm.getLoadedDataModels().stream())
            .filter(rdm -> rdm.getModel() == process)
            .findAny();
  }
}
