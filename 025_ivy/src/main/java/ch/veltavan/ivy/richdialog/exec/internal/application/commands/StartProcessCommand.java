/*
 * Command that starts a workflow process from inside a rich dialog. Execution takes the process
 * start from the configuration and creates a task and case for it in the workflow session of the
 * current rich dialog session. It then builds a root process request and a response bound to the
 * current ULC request and HTTP response, adds display and HTML client settings as request
 * parameters, and hands both to the BPM engine of the process model version. Any failure is logged
 * and rethrown as a RichDialogException.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.config.RichDialogException;
import ch.veltavan.ivy.richdialog.exec.ProcessStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.request.RichDialogRequestFactory;
import ch.veltavan.ivy.richdialog.exec.request.RichDialogResponseFactory;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.log.Logger;

@SuppressWarnings("restriction")
public class StartProcessCommand extends RichApplicationCommand
{
  private static final Logger LOGGER = Logger.getPackageLogger(StartProcessCommand.class);

  private IRichDialogPanelAPI fCurrentPanel;
  private ProcessStartConfiguration fStartConfig;

  StartProcessCommand(IRichDialogPanelAPI currentPanel,
          ProcessStartConfiguration startConfig)
  {
    super(false, true);
    assert currentPanel != null : "Parameter currentPanel must not be null";
    assert startConfig != null : "Parameter startConfig must not be null";

    fCurrentPanel = currentPanel;
    fStartConfig = startConfig;
  }

  @Override
  public String getDescription()
  {
    return "Starts a process from within a rich dialog";
  }

  @Override
  protected void executeCommand() throws Exception
  {
    // The session, ULC request and HTTP response used below are all read from the current thread's
    // request metadata, so this must run inside a ULC request.
    assert RichDialogMetaData.isRunningInUlcRequest() : "Not running in ULC request -> no environment";

    try
    {
      IProcessStart processToStart = fStartConfig.getTarget();
      // A null target is not treated as an error: the command logs a warning naming the current
      // panel and returns without starting anything.
      if (processToStart != null)
      {
        IWorkflowSession wfSession =
                processToStart.getProcessModelVersion().getWorkflowContext().getWorkflowSession(RichDialogMetaData.getSession());
        // The new task's request path, together with the configured parameters, is what the root
        // process request is built for.
        ITask task = wfSession.createTaskAndCase(processToStart);
        IRequest request = RichDialogRequestFactory.createRootRichDialogProcessRequest(
                processToStart.getProcessModelVersion(),
                task.getRequestPath(), fStartConfig.getParameters(), task);
        IResponse response = RichDialogResponseFactory.createRichDialogResponse(
                RichDialogMetaData.getUlcRequest(),
                RequestUtil.getHttpResponse(MetaData.getResponse()).getHttpServletResponse());

        // The display configuration is only set when present, whereas the HTML client
        // configuration parameter is always set, as whatever value the configuration holds.
        if (fStartConfig.getDisplayConfig() != null)
        {
          request.setParameter("ch.veltavan.ivy.richdialog.DisplayConfig", fStartConfig.getDisplayConfig());
        }

        request.setParameter("ch.veltavan.ivy.richdialog.HtmlClientConfig",
                fStartConfig.getHtmlClientConfiguration());

        IProcessModelVersion processPmv = processToStart.getProcessModelVersion();
        // The engine is obtained as an adapter of the process model version, so the request is
        // handled by the engine that owns that process.
        IBpmEngine processEngine = (IBpmEngine) processPmv.getAdapter(IBpmEngine.class);
        assert processEngine != null : "processEngine should not be null here";
        processEngine.handleRequest(request, response);
      }
      else
      {
        LOGGER.warn("Process start not given, cannot start process (skipping); current panel: {0}", fCurrentPanel);
      }
    }
    catch (RequestException e)
    {
      LOGGER.error(e);
      throw new RichDialogException(e);
    }
    catch (Throwable th)
    {
      LOGGER.error(th);
      throw new RichDialogException(th);
    }
  }
}
