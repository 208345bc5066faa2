/*
 * Converts process models chosen in the workspace into BPMN2 XML files in a file-system directory.
 * The public export resolves each selected resource to process models through the project's
 * process manager, and the private overload converts and writes one model at a time. A read
 * failure is wrapped in the nested checked exception and stops the remaining resources.
 */
package ch.veltavan.ivy.designer.process.ui.internal.bpmn;

import ch.veltavan.ivy.bpmn2.Bpmn2ProcessFileWriter;
import ch.veltavan.ivy.bpmn2.BpmnConverterUtil;
import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ReadResult;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class BpmnExportProcessor
{
  /**
   * A file maps to one model and a container to all models the manager reads from it; resources of
   * any other kind are skipped. Models written before a failure stay on disk.
   */
  public void export(List<IResource> wrappedResources, Path targetDirectory) throws BpmnExportException
  {
    for (IResource resource : wrappedResources)
    {
      try
      {
        IIvyProject ivyProject = IIvyProject.of(resource.getProject());
        IProjectProcessManager processManager = IProjectProcessManager.of(ivyProject.project());
        if (resource instanceof IFile)
        {
          // This can be null for a file that is not a process, and the private export then skips
          // it.
          IProcess process = processManager.getDataModelFor(resource);
          export(process, targetDirectory);
          continue;
        }

        if (resource instanceof IContainer container)
        {
          ReadResult<IProcess> processes = processManager.getDataModels(container);
          Set<IProcess> processesInContainer = processes.getModels();
          for (var process : processesInContainer)
          {
            export(process, targetDirectory);
          }
        }
      }
      catch (ResourceDataModelException ex)
      {
        throw new BpmnExportException("Failed to export resource" + resource, ex);
      }
    }
  }

  private void export(IProcess process, Path targetDirectory)
  {
    if (process == null)
    {
      return;
    }
    IvyBpmnProcessModel bpmnModel = BpmnConverterUtil.convert(process.getModel());
    // A process named Main becomes targetDirectory/Main.bpmn.xml.
    Path bpmnFile = targetDirectory.resolve(process.getName()+".bpmn.xml");

    Bpmn2ProcessFileWriter.store(bpmnModel, bpmnFile.toFile());
  }

  public class BpmnExportException extends Exception
  {
    public BpmnExportException(String message)
    {
      super(message);
    }

    public BpmnExportException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }
}
