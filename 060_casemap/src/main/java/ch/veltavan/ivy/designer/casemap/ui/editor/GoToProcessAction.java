/*
 * Navigates from a case map to the process element it references, opening the process editor at
 * that element. The static entry point parses the JSON payload sent by the web UI, obtains an
 * injected instance from the global injector and calls goTo; goTo finds the process by PID, then
 * the requestable element whose request path matches, and shows a warning dialog when either
 * cannot be found.
 */
package ch.veltavan.ivy.designer.casemap.ui.editor;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.casemap.configuration.restricted.model.ProcessReference;
import ch.veltavan.ivy.designer.ide.process.ui.editor.IProcessEditor;
import ch.veltavan.ivy.process.model.element.Requestable;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbenchPartSite;

public class GoToProcessAction
{

  private static final Logger LOGGER = Logger.getClassLogger(GoToProcessAction.class);
  private final IProcessManager processManager;

  /**
   * Expects a JSON object with a processReference field; a missing field returns silently, and any
   * failure, such as malformed JSON, is logged instead of thrown, so the browser callback never
   * receives an exception.
   */
  static void goToProcess(IWorkbenchPartSite workbenchPartSite, String processReferencePayload)
  {
    try
    {
      JsonNode processReferenceNode = new ObjectMapper().readTree(processReferencePayload)
              .get("processReference");
      if (processReferenceNode == null)
      {
        return;
      }
      String rawProcessReference = processReferenceNode.asText();
      ProcessReference processReference = new ProcessReference(rawProcessReference);
      // Taken from the injector so the constructor receives its process manager.
      var action = DiCore.getGlobalInjector().getInstance(GoToProcessAction.class);
      action.goTo(workbenchPartSite, processReference);
    }
    catch (Exception ex)
    {
      LOGGER.error(ex);
    }
  }

  @Inject
  public GoToProcessAction(IProcessManager processManager)
  {
    this.processManager = processManager;
  }

  /**
   * Stops silently on an empty reference, but warns the user when the process or its element is
   * missing.
   */
  public void goTo(IWorkbenchPartSite workbenchPartSite, ProcessReference processReference)
  {
    if (processReference.isEmpty())
    {
      return;
    }
    PID processPid = processReference.getProcessPid();
    var process = processManager.findProcess(processPid.getRawPid());
    if (process == null)
    {
      SwtCommonDialogs.openWarningDialog(workbenchPartSite.getShell(), "Process not found",
              "Process with PID <" + processPid + "> could not be found.");
      return;
    }
    String requestPath = processReference.getStartRequestPath();
    // Searches nested elements as well and compares each requestable's link path with the start
    // request path of the reference; findOneDeep returns a single match or null.
    var processElement = process.getModel().search()
            .type(Requestable.class)
            .and(element -> requestPath.equals(element.getRequestPath().getLinkPath()))
            .findOneDeep();
    if (processElement == null)
    {
      SwtCommonDialogs.openWarningDialog(workbenchPartSite.getShell(), "Process element not found",
              "Element with request path <" + requestPath + "> could not be found in process <" + processPid + ">.");
      return;
    }
    showProcess(workbenchPartSite, process, processElement);
  }

  /**
   * The editor is opened on the process resource and asked to show the element's PID.
   */
  private void showProcess(IWorkbenchPartSite workbenchPartSite, IProcess process, Requestable processElement)
  {
    IProcessEditor.openProcessEditor(
            workbenchPartSite,
            (IFile) process.getResource(),
            processElement.getPid());
  }
}
