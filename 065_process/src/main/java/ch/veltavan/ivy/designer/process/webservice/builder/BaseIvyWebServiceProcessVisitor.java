/*
 * Collects, during a resource walk, the resources to build and the resources to remove into two
 * lists that the builder reads once the walk is over. It also offers two tests that the subclasses
 * use to decide what to record and where to descend.
 */
package ch.veltavan.ivy.designer.process.webservice.builder;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

@SuppressWarnings("restriction")
class BaseIvyWebServiceProcessVisitor
{

  private final List<IResource> resourcesToBuild = new ArrayList<IResource>();
  private final List<IResource> resourcesToRemove = new ArrayList<IResource>();
  private final IProcessManager processManager = IProcessManager.instance();

  List<IResource> getResourcesToBuild()
  {
    return resourcesToBuild;
  }

  void addResourceToBuild(IResource resource)
  {
    resourcesToBuild.add(resource);
  }

  List<IResource> getResourcesToRemove()
  {
    return resourcesToRemove;
  }

  void addResourceToRemove(IResource resource)
  {
    resourcesToRemove.add(resource);
  }

  /**
   * Gives false when the resource is not a process data model resource, when parsing it throws
   * ResourceDataModelException, or when no model is returned. It gives true only for a model whose
   * kind is WEB_SERVICE.
   */
  boolean isWebServiceProcess(IResource resource)
  {
    if (!processManager.isDataModelResource(resource))
    {
      return false;
    }
    IProcess process;
    try
    {
      process = processManager.getDataModelFor(resource);
    }
    catch (ResourceDataModelException ex)
    {
      return false;
    }
    if (process == null)
    {
      return false;
    }
    if (process.getKind() == ProcessKind.WEB_SERVICE)
    {
      return true;
    }
    return false;
  }

  /**
   * The project root has zero path segments and gives true, which lets a walk that starts at the
   * project descend. Otherwise only resources whose first segment is "processes" pass:
   * "processes/a/b.mod" gives true and "src/x" gives false.
   */
  boolean isProcessFolder(IResource resource)
  {
    IPath path = resource.getProjectRelativePath();
    if (path.segmentCount() < 1)
    {
      return true;
    }
    return "processes".equals(path.segment(0));
  }

}
