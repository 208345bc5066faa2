/*
 * Resumes a workflow task in the current session and runs it as a root rich-dialog process request
 * on the BPM engine of the task's process model version. The configured target is resumed by id.
 * The request carries the configured parameters plus display and HTML client settings, and the
 * response wraps the current ULC request and HTTP servlet response. Every failure inside the try
 * block is logged and rethrown as RichDialogException.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.config.RichDialogException;
import ch.veltavan.ivy.richdialog.exec.TaskStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogProcessRequest;
import ch.veltavan.ivy.richdialog.exec.request.IUlcResponse;
import ch.veltavan.ivy.richdialog.exec.request.RichDialogRequestFactory;
import ch.veltavan.ivy.richdialog.exec.request.RichDialogResponseFactory;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.log.Logger;

public class StartTaskCommand extends RichApplicationCommand
{
  private static final Logger LOGGER = Logger.getPackageLogger(StartTaskCommand.class);

  private IRichDialogPanelAPI fCurrentPanel;
  private TaskStartConfiguration fStartConfig;

  StartTaskCommand(IRichDialogPanelAPI currentPanel, TaskStartConfiguration startConfig)
  {
    super(false, true);
    assert currentPanel!=null : "Parameter currentPanel must not be null";
    assert startConfig!=null : "Parameter startConfig must not be null";
    
    fCurrentPanel = currentPanel;
    fStartConfig = startConfig;
  }
  
  @Override
  public String getDescription()
  {
    return "Starts a task from within a rich dialog";
  }

  @Override
  protected void executeCommand() throws Exception
  {
    ISession session = MetaData.getSession();
    try
    {
      // A missing target only logs a warning and ends the command without error.
      ITask taskToStart = fStartConfig.getTarget();
      
      if (taskToStart == null)
      {
        LOGGER.warn("Task start not given, cannot start process (skipping); current panel: {0}", new Object[]{fCurrentPanel});
        return;
      }
      
      // From here on the resumed task is used, not the configured one. If resuming yields null,
      // the command ends silently, without the warning given above.
      taskToStart = WorkflowNavigationUtil.getWorkflowSession(session).resumeTask(taskToStart.getId());
      if (taskToStart == null)
      {
        return;
      }
      
      IRichDialogProcessRequest request = RichDialogRequestFactory.createRootRichDialogProcessRequest(
          taskToStart.getProcessModelVersion(),
          taskToStart.getRequestPath(),
          fStartConfig.getParameters(),
          taskToStart);

      IUlcResponse response = RichDialogResponseFactory.createRichDialogResponse(
          RichDialogMetaData.getUlcRequest(),
          RequestUtil.getHttpResponse(MetaData.getResponse()).getHttpServletResponse());

      // The display config parameter is only set when present, while the HTML client config is set
      // even when it is null.
      if (fStartConfig.getDisplayConfig()!=null)
      {
        request.setParameter("ch.veltavan.ivy.richdialog.DisplayConfig", fStartConfig.getDisplayConfig());
      }
      request.setParameter("ch.veltavan.ivy.richdialog.HtmlClientConfig", fStartConfig.getHtmlClientConfiguration());

      IProcessModelVersion taskPmv = taskToStart.getProcessModelVersion();
      // The engine is looked up as an adapter of the task's process model version, the same
      // version the request was built for.
      IBpmEngine processEngine = (IBpmEngine) taskPmv.getAdapter(IBpmEngine.class);
      assert processEngine!=null : "processEngine should not be null here";
      processEngine.handleRequest(request, response);
    }
    catch (RequestException e)
    {
      LOGGER.error(e);
      throw new RichDialogException(e);
    }
    catch (Throwable th)
    {
      // Catching Throwable also wraps Errors, so every failure reaches the caller as
      // RichDialogException after being logged. This includes a RequestException, which the branch
      // above handles the same way.
      LOGGER.error(th);
      throw new RichDialogException(th);
    }
  }
}
