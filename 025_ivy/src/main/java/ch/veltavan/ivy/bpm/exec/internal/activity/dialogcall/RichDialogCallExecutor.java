/*
 * Opens, ends and closes ULC rich dialogs for a dialog-call process element, using collaborators
 * that are injected for each request. openDialog builds OpenRichDialogParams from the element's
 * rich dialog configuration and then picks an opening method. Inside a rich dialog process it
 * opens either an asynchronous child or a modal dialog on the current panel; otherwise it opens
 * from a business process. All three paths meet in setupParams and an OpenRdAgent. endDialog reads
 * the panel being unloaded from a request parameter, collects its start-method result, and takes
 * the caller data and call stack either from the caller panel's attributes or from the task's
 * process data; closeDialog finishes the close using the same request parameters.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.DialogCallConfig;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.DialogCallResult;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.OpenUserDialogConfig;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.RichDialogConfig;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.richdialog.config.RichDialogException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.internal.OpenRdAgent;
import ch.veltavan.ivy.richdialog.exec.internal.OpenRdAgent.OpenRdParams;
import ch.veltavan.ivy.richdialog.exec.internal.OpenRdAgent.OpeningMethod;
import ch.veltavan.ivy.richdialog.exec.internal.application.DisplayConfiguration;
import ch.veltavan.ivy.richdialog.exec.io.beans.RichDialogCloseBean;
import ch.veltavan.ivy.richdialog.exec.io.beans.RichDialogOpenOutputBean.OpenRichDialogParams;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogProcessRequest;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetDisplay;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetDisplay.DisplayKind;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow.WindowKind;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.log.Logger;
import ch.veltavan.util.EqualsUtil;

import com.solvozo.base.application.ULCComponent;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.inject.Inject;

/**
 * All six fields are filled by injection, so an instance only works after its injector has set
 * them; none of them is null-checked anywhere below.
 */
public class RichDialogCallExecutor
{
  private static final Logger LOGGER = Logger.getPackageLogger(RichDialogCallExecutor.class);

  @Inject
  private DialogCallConfig config;
  @Inject
  private IProcessRequest processRequest;
  @Inject
  private IResponse response;
  @Inject
  private IProcessElement processElement;
  @Inject
  private ITask task;
  @Inject
  private ISession session;

  /**
   * The return value is the configured async flag, not a record of which path ran, so a
   * synchronous business-process call returns false. The params are built outside the try, so
   * failures there are not converted; a RichDialogException from any opening path becomes a BPM
   * system error.
   */
  public boolean openDialog(OpenUserDialogConfig openConfig, Object processData, ICallStack callStack)
  {
    var rdCallConfig = config.getRichDialogCallConfig();
    var startSignature = openConfig.getStartMethod().toSignatureString();
    var rdParams = evaluateRdParams(openConfig.getUserDialog(), startSignature, rdCallConfig);
    try
    {
      // The start method parameter is computed once, before the opening path is chosen, and the
      // same tuple is handed to whichever of the three paths runs.
      var startMethodParam = openConfig.executeAndGetStartMethodParam();

      if (isInsideRdProcess())
      {
        var panel = RichDialogMetaData.getRichDialogPanel();
        // Inside a rich dialog process the async flag picks child or modal; the modal path ignores
        // the configured target location and always uses a modal dialog window on the root
        // display.
        if (rdCallConfig.isAsync())
        {
          openChild(panel, rdCallConfig, rdParams, processData, callStack, startMethodParam);
        }
        else
        {
          openModal(panel, rdParams, processData, callStack, startMethodParam);
        }
      }
      else
      {
        openBusiness(rdCallConfig, rdParams, processData, callStack, startMethodParam);
      }
      return rdCallConfig.isAsync();
    }
    catch (RichDialogException ex)
    {
      throw BpmSystemErrorBuilder.create().withCause(ex).build();
    }
  }

  /**
   * Only the exact view technology id "ULC" matches; calling equals on the literal makes a null id
   * give false instead of throwing.
   */
  public boolean isResponsibleFor(IUserDialog userDialog)
  {
    return "ULC".equals(userDialog.getViewTechnologyId());
  }

  /**
   * True exactly when the request carries an unloaded-panel parameter, which is the same lookup
   * endDialog relies on.
   */
  public boolean isResponsible()
  {
    if (getPanelToUnload() != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns null when the task may not be continued; otherwise returns a result whose rdResult may
   * itself be null if finishing the start method failed.
   */
  public DialogCallResult endDialog()
  {
    var unloadingPanel = getPanelToUnload();
    var rdResult = evaluateResult(unloadingPanel);

    // A caller panel path means the dialog was opened from another rich dialog, so the caller's
    // process data and call stack are read back from attributes stored on that panel and the task
    // is not consulted at all.
    var callerWidgetPath = (IWidgetPath) processRequest.getLocalParameter("ch.veltavan.ivy.richdialog.RichDialogPanelPath");
    if (callerWidgetPath != null)
    {
      var callerPanel = RichDialogUtil.getPanel(callerWidgetPath);
      Object in = callerPanel.getPanelAPI().getAttribute("richdialog.runtimedata.CallerProcessData");
      ICallStack callStack = (ICallStack) callerPanel.getPanelAPI().getAttribute("richdialog.runtimedata.CallStack");
      return new DialogCallResult(rdResult, in, callStack, unloadingPanel);
    }

    // Without a caller panel the data comes from the task. If the task can't be continued, the
    // close is completed here, the state is logged to both logs, and null tells the caller there
    // is nothing to continue.
    if (!continueTask())
    {
      cleanupAndFinish(unloadingPanel);
      String message = "After closing Rich Dialog (by process ({0})) "
              + "the task (which started the RD) is in state ''{1}'' "
              + "and the task can not be continued.";
      LOGGER.info(message, processRequest, task.getState());
      RichDialogUtil.getRuntimeLog().info(message, processRequest, task.getState());
      return null;
    }

    // The IN variable of the task's internal process data becomes the input object of the result,
    // next to the task's own call stack.
    var processData = task.getInternalProcessData();
    Object in = processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
    var callStack = processData.getCallStack();
    return new DialogCallResult(rdResult, in, callStack, unloadingPanel);
  }

  /**
   * PersistencyException is rethrown unchanged, and every other exception, including a
   * ClassCastException from the parameter casts, is wrapped in one, so callers only handle that
   * single checked type.
   */
  public void closeDialog() throws PersistencyException
  {
    try
    {
      var unloadRequest = (UnloadDisplayRequest) processRequest.getParameter("ch.veltavan.ivy.richdialog.UnloadDisplayRequest");
      var unloadedPanel = (IRichDialogPanel) processRequest.getParameter("ch.veltavan.ivy.richdialog.UnloadedPanel");
      // These assertions only run when assertions are enabled; otherwise a missing parameter shows
      // up later as an exception that the catch below wraps.
      assert unloadRequest != null : "Request parameter 'unloadRequest' must not be null";
      assert unloadedPanel != null : "Request parameter 'panel' must not be null";
      RichDialogCloseBean.finishRichDialogClosing(task, unloadRequest, unloadedPanel);
      // Starting at the parent, every ancestor request loses its rich dialog panel path parameter;
      // the current request itself is left alone.
      removeParentPanelPaths(processRequest.getParentRequest());
      // The display configuration is passed on as a request parameter only when the unloaded panel
      // has one and it is persistent.
      var displayConfig = (DisplayConfiguration) unloadedPanel.getPanelAPI().getAttribute("richdialog.runtimedata.RichDialogLoadDisplayConfig");
      if (displayConfig != null && displayConfig.isPersistent())
      {
        processRequest.setParameter("ch.veltavan.ivy.richdialog.DisplayConfig", displayConfig);
      }
    }
    catch (PersistencyException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new PersistencyException(ex);
    }
  }

  /**
   * Copies the dialog id, start signature, window and user context settings and the panel display
   * settings into one parameter bean; the panel name and icon are kept as raw macros here.
   */
  private OpenRichDialogParams evaluateRdParams(IUserDialog userDialog,
          String startMethod,
          RichDialogConfig rdCallConfig)
  {
    var rdParams = new OpenRichDialogParams();
    rdParams.setRichDialogId(userDialog.getId());
    rdParams.setStartMethod(startMethod);
    rdParams.setWindowConfig(rdCallConfig.getDisplay().getWindow().getRaw());
    rdParams.setRichDialogUserContextConfig(rdCallConfig.getUserContext().getRaw());
    rdParams.setPanelDisplayParams(rdCallConfig.getDisplay().getPanel().getPanelParams());
    rdParams.setPanelDisplayName(rdCallConfig.getDisplay().getPanel().getPanelName().getRawMacro());
    rdParams.setPanelDisplayIcon(rdCallConfig.getDisplay().getPanel().getPanelIcon().getRawMacro());
    return rdParams;
  }

  /**
   * Never throws for the two expected failures: IllegalStateException (start method never ran) and
   * InvocationTargetException (its finishing code threw) are logged, and null is returned instead
   * of a tuple.
   */
  private Tuple evaluateResult(IRichDialogPanel unloadingPanel)
  {
    try
    {
      var rdResult = unloadingPanel.getPanelAPI().finishStartMethod();
      assert rdResult != null : "Result is null: finish start method did not execute successfully";
      return rdResult;
    }
    catch (IllegalStateException ex)
    {
      logFinishStartMethodError(unloadingPanel, ex);
    }
    catch (InvocationTargetException ex)
    {
      logFinishStartMethodError(unloadingPanel, ex);
    }
    return null;
  }

  /**
   * An async child passes the calling panel and takes both target window and target display from
   * the configured target location.
   */
  private void openChild(IRichDialogPanel panel, RichDialogConfig rdCallConfig,
          OpenRichDialogParams openParams,
          Object processData,
          ICallStack callStack,
          Tuple startMethodParam)
          throws RichDialogException
  {
    openRichDialog(OpeningMethod.FROM_RD_PROCESS_ASYNC, panel, true,
            rdCallConfig.getDisplay().getTargetLocation().getWindow().getRaw(),
            rdCallConfig.getDisplay().getTargetLocation().getDisplay().getRaw(),
            openParams, processData, callStack, startMethodParam);
  }

  private void openModal(IRichDialogPanel panel, OpenRichDialogParams openParams,
          Object processData,
          ICallStack callStack,
          Tuple startMethodParam)
          throws RichDialogException
  {
    openRichDialog(OpeningMethod.FROM_RD_PROCESS_MODAL, panel, false,
            WindowKind.MODAL_DIALOG.name(), DisplayKind.ROOT.name(), openParams, processData, callStack,
            startMethodParam);
  }

  /**
   * A business-process opening has no caller panel, so null reaches TargetWindow.parse as its
   * component, and the async flag comes straight from the configuration.
   */
  public void openBusiness(RichDialogConfig rdCallConfig,
          OpenRichDialogParams openParams, Object processData, ICallStack callStack, Tuple startMethodParam)
          throws RichDialogException
  {
    openRichDialog(OpeningMethod.FROM_BUSINESS_PROCESS,
            null, rdCallConfig.isAsync(),
            rdCallConfig.getDisplay().getTargetLocation().getWindow().getRaw(),
            rdCallConfig.getDisplay().getTargetLocation().getDisplay().getRaw(),
            openParams, processData, callStack, startMethodParam);
  }

  private void openRichDialog(OpeningMethod openingMethod,
          IRichDialogPanel panel,
          boolean isAsynch,
          String targetWindow,
          String targetDisplay,
          OpenRichDialogParams openParams, Object processData, ICallStack callStack, Tuple startMethodParam)
          throws RichDialogException
  {
    OpenRdParams params = setupParams(openingMethod, panel, isAsynch, targetWindow, targetDisplay, openParams,
            processData, callStack, startMethodParam);
    new OpenRdAgent(params).openRichDialog();
  }

  /**
   * Copies element identity and the dialog settings from the bean, then adds the opening mode,
   * caller panel, parsed targets, request and response. startMethodParams and task are set to
   * null, because the start method parameter travels instead as the second element of processData.
   */
  public OpenRdParams setupParams(OpeningMethod openingMethod,
          IRichDialogPanel panel,
          boolean isAsynch,
          String targetWindow,
          String targetDisplay,
          OpenRichDialogParams openParams, Object processData, ICallStack callStack, Tuple startMethodParam)
  {
    OpenRdParams params = new OpenRdParams();
    
    params.elementPid = processElement.getId().getRawPid();
    params.processIdentifier = processElement.getId().getProcessGuid();
    
    String richDialogId = openParams.getRichDialogId();
    params.richDialogId = richDialogId;
    
    params.startMethod = openParams.getStartMethod();
    params.windowConfig = openParams.getWindowConfig();
    params.panelDisplayName = openParams.getPanelDisplayName();
    params.panelDisplayIcon = openParams.getPanelDisplayIcon();
    params.panelDisplayParams = openParams.getPanelDisplayParams();
    params.richDialogUserContext = openParams.getRichDialogUserContextConfig();

    assert params.elementPid != null : "Element PID must be set";
    assert params.processIdentifier != null : "Process identifier must be set";
    assert params.richDialogId != null : "Rich dialog ID must be set";
    assert params.startMethod != null : "Start method must be set";
    assert params.windowConfig != null : "Window configuration must be set";
    assert params.panelInitValues != null : "Panel init values must be set";
    assert params.richDialogUserContext != null : "rich dialog user context configuration must be set";

    params.openingMethod = openingMethod;
    params.callerPanel = panel;
    params.openAsynchronously = isAsynch;
    // For the business path the panel is null, and casting null to ULCComponent is allowed, so
    // parse receives null.
    params.targetWindow = TargetWindow.parse(targetWindow, (ULCComponent) panel);
    params.targetDisplay = TargetDisplay.parse(targetDisplay);

    // The result is a two-element list in fixed order, process data first and the start method
    // tuple second, for example [in, tuple].
    params.processData = toIvyScriptList(processData, startMethodParam);
    params.externalCallStack = callStack;
    params.request = processRequest;
    params.response = response;
    params.startMethodParams = null;

    params.task = null;

    return params;
  }

  private List<Object> toIvyScriptList(Object processData, Tuple startMethodParam)
  {
    return List.create(Object.class, Arrays.asList(processData, startMethodParam));
  }

  /**
   * True only when a rich dialog process request exists and carries a panel path; either missing
   * means the call comes from a business process.
   */
  private boolean isInsideRdProcess()
  {
    var request = RichDialogMetaData.getRichDialogProcessRequest();
    if ((request == null) || (request.getPanelPath() == null))
    {
      return false;
    }
    return true;
  }

  private IRichDialogPanel getPanelToUnload()
  {
    return (IRichDialogPanel) processRequest.getParameter("ch.veltavan.ivy.richdialog.UnloadedPanel");
  }

  /**
   * Logs only when a runtime log is available; the start method signature attribute falls back to
   * null if it is absent.
   */
  private static void logFinishStartMethodError(IRichDialogPanel panel, Throwable cause)
  {
    Logger runtimeLog = RichDialogUtil.getRuntimeLog();
    if (runtimeLog != null)
    {
      String startMethod = (String) panel.getPanelAPI().getAttribute("richdialog.runtimedata.StartMethodSignature", null);
      WidgetPath panelPath = new WidgetPath((ULCComponent) panel);
      if (cause instanceof IllegalStateException)
      {
        runtimeLog.error("Rich dialog finish failed: Start method <{0}> "
                + "of panel <{1}> was never executed. Ignoring error, returning null.",
                cause, startMethod, panelPath);
      }
      else if (cause instanceof InvocationTargetException)
      {
        runtimeLog.error("Rich dialog finish failed: Exceptions during execution of finishing code "
                + "of start method <{0}> of panel <{1}>. Ignoring errors, returning null.",
                cause, startMethod, panelPath);
      }
      else
      {
        // Covers any other cause, and a null cause logs with an empty message instead of failing.
        String message = cause == null ? "" : cause.getMessage();
        runtimeLog.error("Rich dialog finish failed: {0}", cause, message);
      }
    }
  }

  /**
   * Both conditions must hold: the task's worker user equals the session user, and the state is
   * CREATED or RESUMED. For example, a RESUMED task worked by another user gives false.
   */
  private boolean continueTask() throws PersistencyException
  {
    var state = task.getState();
    boolean isTaskInCorrectState = EqualsUtil.equals(task.getWorkerUser(), session.getSessionUser()) &&
            (state == TaskState.CREATED || state == TaskState.RESUMED);
    if (!isTaskInCorrectState)
    {
      return false;
    }
    return true;
  }

  /**
   * Finishes the close without resuming a process; unlike closeDialog it does not wrap errors,
   * clear parent panel paths or pass on the display configuration.
   */
  private void cleanupAndFinish(IRichDialogPanel unloadingPanel) throws PersistencyException
  {
    UnloadDisplayRequest unloadRequest = (UnloadDisplayRequest) processRequest.getParameter("ch.veltavan.ivy.richdialog.UnloadDisplayRequest");
    assert unloadRequest != null : "Request parameter 'unloadRequest' must not be null";
    assert unloadingPanel != null : "Request parameter 'panel' must not be null";
    RichDialogCloseBean.finishRichDialogClosing(task, unloadRequest, unloadingPanel);
  }

  /**
   * Follows getParentRequest until null, so every ancestor is visited once; the loop ends at the
   * root request.
   */
  private void removeParentPanelPaths(IRequest request)
  {
    var currentRequest = request;
    while (currentRequest != null)
    {
      currentRequest.getParameters().remove("ch.veltavan.ivy.richdialog.RichDialogPanelPath");
      currentRequest = currentRequest.getParentRequest();
    }
  }
}
