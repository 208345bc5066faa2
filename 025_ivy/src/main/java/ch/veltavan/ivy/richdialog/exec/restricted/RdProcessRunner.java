/*
 * Runs rich dialog processes on the BPM engine of a process model version, and returns control to
 * the caller when a dialog closes. runRdProcessSync builds a root request when no rich dialog
 * request is current, otherwise a child request; it then merges resumed and explicit parameters
 * and hands the request to the engine. finishRichDialogEnd branches on whether the panel runs
 * asynchronously. For a synchronous panel, the stored resume data supplies the return address that
 * runRdProcessSync is then called with. For an asynchronous panel, the start method is finished
 * under a temporary request before the application closes the panel.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.request.restricted.ResumeStack;
import ch.veltavan.ivy.richdialog.config.RichDialogException;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.application.RichApplication;
import ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogResumeData;
import ch.veltavan.ivy.richdialog.exec.internal.request.HttpRichDialogProcessRequest;
import ch.veltavan.ivy.richdialog.exec.io.beans.RichDialogCloseBean;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogProcessRequest;
import ch.veltavan.ivy.richdialog.exec.request.IUlcResponse;
import ch.veltavan.ivy.richdialog.exec.request.RichDialogRequestFactory;
import ch.veltavan.ivy.richdialog.exec.request.RichDialogResponseFactory;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ApplicationContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs rich dialog processes and finishes the call to a rich dialog when it is closed.
 */
public class RdProcessRunner
{
  private static final Logger LOGGER = Logger.getClassLogger(RdProcessRunner.class);
  /**
   * Separate logger for execution durations, so timing output can be switched on apart from the
   * class log.
   */
  private static final Logger sTimerLogger = Logger.getLogger(RdProcessRunner.class.getName() + ".timer");

  /**
   * Runs the rich dialog process at the given path synchronously. If a resume stack is given, the
   * parameters of the popped previous request are passed on to the new request.
   */
  public static void runRdProcessSync(ITask task, ProcessStartPath processPath, Map<String, Object> arguments,
          ResumeStack resumeStack) throws RichDialogException
  {
    // A missing path or an empty GUID path only logs a warning, and the method returns without
    // running anything or throwing.
    if (processPath == null)
    {
      LOGGER.warn("No process path defined, cannot start process");
      return;
    }
    if (processPath.getGuidPath() == null || processPath.getGuidPath().length() == 0)
    {
      LOGGER.warn("No process path defined, cannot start process");
      return;
    }

    long time = System.nanoTime();
    try
    {
      RichDialogExecEnvironment.getInstance().setupSessionLocaleInfo();

      // create request
      IProcessModelVersion pmv = processPath.getProcessModelVersion();

      // A current rich dialog request means the call comes from a running dialog. Null means this
      // is the application's first request, which must be bound to the given task.
      final IRichDialogProcessRequest callerRequest = RichDialogMetaData.getRichDialogProcessRequest();
      IRichDialogProcessRequest request;
      final Map<String, Object> requestParams = new HashMap<String, Object>();
      // Parameters of the popped request go in first and the explicit arguments second, so an
      // argument wins on a shared key. For example, previous {a=1, b=2} with arguments {b=3} gives
      // {a=1, b=3}.
      if (resumeStack != null)
      {
        final IRequest previousRequest = resumeStack.pop();
        LOGGER.debug("Resume in progress, popped previous request [{0}]", previousRequest);
        assert ((IProcessRequest) previousRequest).getProcessModelVersion().equals(
                processPath.getProcessModelVersion()) : "Target PMV mismatch for resume";
        requestParams.putAll(previousRequest.getParameters());
        LOGGER.debug("Resume in progress, transferred parameters of previous request to new request");
      }
      requestParams.putAll(arguments);

      if (callerRequest == null)
      {
        // create first or only request of application
        assert task != null : "Task must not be null";
        request = RichDialogRequestFactory.createRootRichDialogProcessRequest(pmv,
                processPath.getGuidPath(), requestParams, task);
      }
      else
      {
        request = RichDialogRequestFactory
                .createRichDialogProcessRequest(pmv, processPath.getGuidPath(), requestParams);

        // special handling for jumps: reuse task of closed panel
        final IRichDialogPanel unloadedPanel = (IRichDialogPanel) arguments
                .get("ch.veltavan.ivy.richdialog.UnloadedPanel");
        if (unloadedPanel != null
                && !unloadedPanel.getPanelAPI().getTask().equals(request.getTask()))
        {
          ((HttpRichDialogProcessRequest) request).updateTask(unloadedPanel.getPanelAPI().getTask());
        }
      }
      final IUlcResponse response = RichDialogResponseFactory.createRichDialogResponse(RichDialogMetaData
              .getUlcRequest(), RequestUtil.getHttpResponse(MetaData.getResponse()).getHttpServletResponse());

      // Attached after the request exists, so the stack as it stands after the pop travels with
      // the new request.
      if (resumeStack != null)
      {
        resumeStack.attachTo(request);
        LOGGER.debug("Added reduced resume stack to new request: [{0}], resume stack = {1}", request,
                resumeStack);
      }

      final IBpmEngine bpmEngine = (IBpmEngine) pmv.getAdapter(IBpmEngine.class);
      assert bpmEngine != null : "processEngine should not be null here";

      // The finally block logs the elapsed nanoseconds even when the engine throws.
      try
      {
        bpmEngine.handleRequest(request, response);
      }
      finally
      {
        sTimerLogger.debug("Execution of rich dialog process {0} lasts {1} [ns]", processPath.getGuidPath(),
                Long.valueOf(System.nanoTime() - time));
      }
    }
    catch (Throwable e)
    {
      // Any throwable, errors included, is logged and rethrown wrapped with the process display
      // string.
      LOGGER.error(e);
      throw new RichDialogException("Execution of RichDialog process [" + processPath.getDisplayString()
              + "] failed", e);
    }
  }

  /**
   * Ends the call of a closing panel. Any throwable from either branch, including assertion
   * errors, is rethrown wrapped in RichDialogException.
   */
  @SuppressWarnings("nls")
  public static void finishRichDialogEnd(final UnloadDisplayRequest unloadRequest,
          final IRichDialogPanel panel) throws RichDialogException
  {
    try
    {
      final ITask task = panel.getPanelAPI().getTask();
      assert task != null : "Task must not be null on panel when finishing " + panel.getClass().getName();

      if (panel.getPanelAPI().isAsync())
      {
        finishRichDialogEndOfAsynchronousRD(unloadRequest, panel, task);
      }
      else
      {
        finishRichDialogEndOfSynchronousRD(unloadRequest, panel, task);
      }
    }
    catch (Throwable e)
    {
      throw new RichDialogException(e);
    }
  }

  @SuppressWarnings("nls")
  private static void finishRichDialogEndOfSynchronousRD(final UnloadDisplayRequest unloadRequest,
          final IRichDialogPanel panel, ITask task) throws Throwable
  {
    // The panel holds the resume data stored for a synchronous call: the caller's process model
    // version, its return address and the resume stack.
    final RichDialogResumeData returnData = (RichDialogResumeData) panel.getPanelAPI().getAttribute(
            "richdialog.runtimedata.ResumeData");
    assert returnData != null : "RichDialogResumeData must be defined for sync rich dialog";

    final ProcessStartPath processStart = new ProcessStartPath(returnData.getPreviousRequestPmv(), returnData
            .getReturnAddress());

    // These keys let the returning process see the unload request and the closed panel.
    // runRdProcessSync reads the panel key to reuse that panel's task.
    Map<String, Object> arguments = new HashMap<String, Object>();
    arguments.put("ch.veltavan.ivy.richdialog.UnloadDisplayRequest", unloadRequest);
    arguments.put("ch.veltavan.ivy.richdialog.UnloadedPanel", panel);

    try
    {
      LOGGER.debug("Returning from closed rich dialog [{0}]).", panel.getClass().getPackage().getName());
      runRdProcessSync(task, processStart, arguments, returnData.getResumeStack());
    }
    catch (Throwable e)
    {
      // If the failed return left the unload unexecuted, the panel is closed here anyway so it is
      // still unloaded and removed. The original error is rethrown either way.
      if (!unloadRequest.isUnloadExecuted())
      {
        LOGGER
                .error("Rich Dialog did not finish properly. Forcing unload and removal of panel {0}, but process will not continue (check error log for more information).",
                        new WidgetPath(RichDialogUtil.getUlcComponent(panel)));
        RichDialogCloseBean.finishRichDialogClosing(task, unloadRequest, panel);
      }
      throw e;
    }
  }

  private static void finishRichDialogEndOfAsynchronousRD(final UnloadDisplayRequest unloadRequest,
          final IRichDialogPanel panel, ITask task)
  {
    // The start method is finished first, and only then does the application close the panel.
    callFinishStartMethodOfAsynchRd(panel, task);

    final RichApplication richApp = (RichApplication) ApplicationContext.getApplication();
    richApp.finishRichDialogClosing(panel, unloadRequest, task);
  }

  /**
   * Failures are not propagated. Any throwable is kept and, if a runtime log exists, written to
   * it, so the closing carries on.
   */
  private static void callFinishStartMethodOfAsynchRd(IRichDialogPanel panel, ITask task)
  {
    Throwable ex = null;
    try
    {
      final IRequest request = RichDialogRequestFactory.createRootRichDialogProcessRequest(panel
              .getPanelAPI().getProcessModelVersion(), "finishStartMethod", Collections
              .<String, Object> emptyMap(), task);

      // The temporary root request gives the start method a current request. Popping it in the
      // finally block keeps the request stack balanced even when the start method throws.
      MetaData.pushRequest(request);
      try
      {
        panel.getPanelAPI().finishStartMethod();
      }
      finally
      {
        MetaData.popRequest();
      }

      LOGGER.debug("Ignoring start method result of closing async RichDialog.");
    }
    catch (Throwable ex2)
    {
      ex = ex2;
    }

    if (ex != null)
    {
      final Logger runtimeLog = RichDialogUtil.getRuntimeLog();
      if (runtimeLog != null)
        runtimeLog.error("Finishing of start method failed: {0}", ex, ex.getMessage());
    }
  }

}
