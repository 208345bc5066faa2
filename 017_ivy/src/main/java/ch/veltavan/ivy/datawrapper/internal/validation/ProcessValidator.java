/*
 * Validates one process resource against a 20-unit progress budget. It loads the process model,
 * checks its identifier against other processes, runs the error code checks, then validates the
 * root element. Each executable element is visited only when the root added no new messages. All
 * messages go into the one result. Progress is finished in a finally block, including on
 * exceptions.
 */
package ch.veltavan.ivy.datawrapper.internal.validation;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.DepthFirstVisitor;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Validates executable elements in a process. The single process elements are only validated if no problems have been
 * found for the root element of the process.
 */
public class ProcessValidator extends AbstractIvyValidator
{
  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result,
      IProgressMonitor monitor) throws Exception
  {
    IResource resource = event.getResource();
    SubMonitor progress = MonitorUtil.begin(monitor, "Validate process " + resource, 20);
    try
    {
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(resource);
    IProjectProcessManager processManager = ivyProject.getProjectProcessManager();
    // The data model for a process resource is assumed to be an IProcess.
    IProcess process = (IProcess) processManager.getDataModelFor(resource, MonitorUtil.newSub(progress, 1));
    ProcessKind kind = process.getKind();
    ZObject rootElement = process.getModRootZObject();
    progress.worked(1);

    validateProcessId(process, processManager, result);
    progress.worked(1);

    ErrorCodeValidator errorCodeValidator = new ErrorCodeValidator(process, result);
    // This runs before the root validator, which snapshots the messages already in the result.
    // Identifier and error code errors therefore count as existing: they neither block element
    // validation nor get their location moved to the root element.
    errorCodeValidator.validate();
    
    ProcessElementValidator rootElementValidator = new ProcessElementValidator(ivyProject, kind, rootElement);
    // True only if the root's validation added messages that were not already present.
    boolean processHasProblems = rootElementValidator.validateElement(event, result, MonitorUtil.newSub(progress, 1));
    progress.worked(1);

    if (!processHasProblems)
    {
      List<ZObject> processElements = getAllProcessElements(rootElement);
      progress.worked(1);
      // Resizes the remaining budget to one unit per element, e.g. 7 elements give 7 units
      // whatever was left of the 20.
      progress.setWorkRemaining(processElements.size());
      for (ZObject processElement : processElements)
      {
        MonitorUtil.checkCanceled(monitor);
        // A fresh validator per element takes a new snapshot, so only that element's own messages
        // get its location.
        ProcessElementValidator processElementValidator = new ProcessElementValidator(ivyProject, kind, processElement);
        processElementValidator.validateElement(event, result, MonitorUtil.newSub(progress, 1));
      }
    }
    }
    finally
    {
      MonitorUtil.ensureDone(progress);
    }
  }

  private void validateProcessId(IProcess process, IProjectProcessManager processManager, IvyValidationResult result)
  {
    // The returned list counts this process too, so fewer than two matches means no conflict.
    List<IProcess> processesWithSameId = processManager.findProcesses(process.getIdentifier());
    if (processesWithSameId.size() < 2)
    {
      return;
    }
    for (IProcess processWithSameId : processesWithSameId)
    {
      // Skips the process itself. With three processes sharing an identifier, this process gets
      // two errors, one naming each other process.
      if (!processWithSameId.equals(process))
      {
        result.addValidationError("Process ''{0}'' and process ''{1}'' have the same process identifier ''{2}''.",
            processWithSameId.getPath(), process.getPath(), process.getIdentifier());
        result.addDependency(processWithSameId);
      }
    }
  }

  private static List<ZObject> getAllProcessElements(ZObject root)
  {
    ProcessElementFinder processElementFinder = new ProcessElementFinder();
    processElementFinder.visitZObject(root);
    return processElementFinder.processElements;
  }

  private static class ProcessElementFinder extends DepthFirstVisitor
  {
    private List<ZObject> processElements = new ArrayList<ZObject>();

    @Override
    protected boolean topDownAction(ZObject object)
    {
      // Only executable nodes are collected. The value returned to the visitor is whether this
      // node is a process node, regardless of whether it was collected.
      if (object.isExecutableProcessElementNode())
      {
        processElements.add(object);
      }
      return object.isProcessNode();
    }
  }
}
