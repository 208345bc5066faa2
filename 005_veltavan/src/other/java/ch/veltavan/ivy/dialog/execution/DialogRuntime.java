/*
 * Holds the runtime state of one user dialog instance and forwards its start, method and event
 * calls to a logic helper. There are three kinds of instance. A root runtime is built from a task,
 * project, session and resume data. Embedded runtimes are registered under a root by instance id
 * and inherit its task, task project and session. A further runtime built from a root shares its
 * configuration, logic helper and data handle. Every instance gets its own view handle, and the
 * data handle is made lazily from that view. The start method signature must be set before the
 * start method is called or its result is computed from the dialog data.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.restricted.BpmEngineNavigationUtil;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineModelService;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.execution.bpm.internal.event.start.dialog.html.DialogStartConfig;
import ch.veltavan.ivy.dialog.execution.restricted.DialogReturnData;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.GuidUtil;

import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A basic abstraction of the internal dialog runtime data.<br>
 *
 * Use {@link #createRootDialogRuntime(IViewTechnologyExecutionManager, IUserDialog, ITask, ISession, DialogReturnData)}
 * to construct a top-level dialog or
 * {@link #createRootDialogRuntime(IViewTechnologyExecutionManager, DialogRuntime)} to construct a
 * further runtime that shares the configuration of an existing root dialog runtime.
 */
public class DialogRuntime implements IDialogRuntime
{
  private final IUserDialog dialogConfig;
  private final ITask task;
  /**
   * Taken from the explicit project argument, from the task's process model version, or from the
   * root; it is kept apart from the dialog's own project because the two come from different
   * sources.
   */
  private final Project projectOfTask;
  private final Project projectOfDialog;
  private final ISession session;
  /**
   * Non-null only when passed to the root constructor; both derived constructors set it to null,
   * and isRootDialogRuntime depends only on this field.
   */
  private final DialogReturnData resumeData;
  private final IViewHandle viewHandle;
  /**
   * Bound to the runtime that created it; runtimes built by the public constructor reuse the
   * root's helper instead of making their own.
   */
  private final DialogRuntimeLogicHelper methodHelper;
  private boolean isPreview = false;

  /**
   * Stays null until getData or setData first needs it, unless the public constructor copies the
   * root's handle.
   */
  private IDialogDataHandle dataHandle;

  /**
   * A plain HashMap with no locking, unlike the embedded runtime map.
   */
  private final Map<String, Object> attributes = new HashMap<>();
  /**
   * Null until setStartMethod is called; getStartMethodEntryPath and callStartMethod pass it on
   * unchanged.
   */
  private String startMethodSignature;
  /**
   * Root and shared runtimes get a ConcurrentHashMap; embedded runtimes get the immutable
   * Map.of(), so registering a child on an embedded runtime throws UnsupportedOperationException
   * from putIfAbsent.
   */
  private final Map<String, DialogRuntime> embededDialogRuntimes;
  /**
   * Holds one monitor object per process start path, made on first request in getMethodLock.
   */
  private final Map<ProcessStartPath, Object> methodEventLocks = new HashMap<>();
  /**
   * Set only by closeBecauseOfError; stays null when no error or an empty Optional was given.
   */
  private BpmError bpmError;

  public static DialogRuntime createRootDialogRuntime(IViewTechnologyExecutionManager manager,
          IUserDialog userDialog, ITask task, ISession session, DialogReturnData resumeData)
  {
    // The task must be non-null here because its process model version supplies the project; the
    // overload below takes the project directly and leaves the task unchecked.
    API.checkNotNull(task, "task");
    return createRootDialogRuntime(manager, userDialog, task, task.getProcessModelVersion().project(), session,
            resumeData);
  }

  public static DialogRuntime createRootDialogRuntime(IViewTechnologyExecutionManager manager,
          IUserDialog userDialog, ITask task, Project project, ISession session, DialogReturnData resumeData)
  {
    // Every root gets a freshly generated id, which becomes the id of its view handle.
    return new DialogRuntime(manager, userDialog, task, project, session, resumeData, GuidUtil.generateID());
  }

  public static DialogRuntime createRootDialogRuntime(IViewTechnologyExecutionManager manager, DialogRuntime rootDialogRuntime)
  {
    // The new runtime reuses the given root's config, helper and data handle but gets its own id
    // and view handle.
    return new DialogRuntime(manager, rootDialogRuntime, GuidUtil.generateID());
  }

  private static DialogRuntime createEmbeddedDialogRuntime(IViewTechnologyExecutionManager executionManager, IUserDialog userDialog,
           DialogRuntime rootDialogRuntime, String instanceId)
  {
    return new DialogRuntime(executionManager, userDialog, rootDialogRuntime, instanceId);
  }

  private DialogRuntime(IViewTechnologyExecutionManager manager, IUserDialog dialogConfig, ITask task, Project project, ISession session, DialogReturnData resumeData, String instanceId)
  {
    API.checkNotNull(manager, "manager");
    API.checkNotNull(dialogConfig, "dialogConfig");
    API.checkNotNull(project, "project");
    API.checkNotNull(session, "session");
    API.checkNotNull(instanceId, "instanceId");

    this.dialogConfig = dialogConfig;
    this.task = task;
    this.projectOfTask = project;
    // The dialog's project is worked out from the dialog config, not from the task, so it can name
    // a different project than projectOfTask.
    this.projectOfDialog = Project.of(dialogConfig.project());
    this.session = session;
    this.resumeData = resumeData;
    this.viewHandle = createViewHandle(manager, dialogConfig, instanceId);
    // The helper receives this runtime, so method and event calls made through it act on this
    // instance.
    this.methodHelper = new DialogRuntimeLogicHelper(this, dialogConfig);
    this.embededDialogRuntimes = new ConcurrentHashMap<>();
  }

  private DialogRuntime(IViewTechnologyExecutionManager manager, IUserDialog dialogConfig, DialogRuntime rootDialogRuntime, String instanceId)
  {
    API.checkNotNull(manager, "manager");
    API.checkNotNull(dialogConfig, "dialogConfig");
    API.checkNotNull(rootDialogRuntime, "rootDialogRuntime");
    API.checkNotNull(instanceId, "instanceId");

    this.dialogConfig = dialogConfig;
    this.task = rootDialogRuntime.getTask();
    this.projectOfTask = rootDialogRuntime.projectOfTask();
    this.projectOfDialog = Project.of(dialogConfig.project());
    this.session = rootDialogRuntime.getSession();
    // Embedded runtimes never resume a caller, so isRootDialogRuntime is false for them and an
    // error close does not run a return process.
    this.resumeData = null;
    this.viewHandle = createViewHandle(manager, dialogConfig, instanceId);
    this.methodHelper = new DialogRuntimeLogicHelper(this, dialogConfig);
    this.embededDialogRuntimes = Map.of();
  }

  public DialogRuntime(IViewTechnologyExecutionManager manager, DialogRuntime rootDialogRuntime, String instanceId)
  {
    API.checkNotNull(rootDialogRuntime, "rootDialogRuntime");
    API.checkNotNull(instanceId, "instanceId");

    this.dialogConfig = rootDialogRuntime.dialogConfig;
    this.task = rootDialogRuntime.task;
    this.projectOfTask = rootDialogRuntime.projectOfTask;
    this.projectOfDialog = Project.of(dialogConfig.project());
    this.session = rootDialogRuntime.session;
    this.resumeData = null;
    this.viewHandle = createViewHandle(manager, dialogConfig, instanceId);
    // The helper is shared, so its calls act on the root runtime it was built with, not on this
    // one.
    this.methodHelper = rootDialogRuntime.methodHelper;
    this.embededDialogRuntimes = new ConcurrentHashMap<>();
    // If the root has not yet created its data handle, this copy is null and this runtime later
    // creates its own handle from its own view.
    this.dataHandle = rootDialogRuntime.dataHandle;
  }

  private static IViewHandle createViewHandle(IViewTechnologyExecutionManager manager, IUserDialog userDialog, String instanceId)
  {
    var viewTechnology = manager.getViewTechnology(userDialog.getViewTechnologyId());
    return viewTechnology.createViewHandle(userDialog, instanceId);
  }

  public DialogRuntime createEmbeddedDialogRuntime(IViewTechnologyExecutionManager executionManager, IUserDialog userDialog,
          String instanceId)
  {
    var embeddedDialogRuntime = createEmbeddedDialogRuntime(executionManager, userDialog, this, instanceId);
    // The key comes from the new view handle's instance id. A duplicate id throws below and the
    // map keeps the first runtime, so ids must be unique within one parent.
    var existing = this.embededDialogRuntimes.putIfAbsent(embeddedDialogRuntime.getInstanceId(), embeddedDialogRuntime);
    if (existing != null)
    {
      throw new IllegalStateException("Embedded Dialog Runtime with id " + instanceId + " already exists");
    }
    return embeddedDialogRuntime;
  }

  public DialogRuntime getEmbeddedDialogRuntime(String instanceId)
  {
    // Returns null for an unknown id; on an embedded runtime the empty map always gives null.
    return embededDialogRuntimes.get(instanceId);
  }

  public List<MethodSignature> getMethodSignatures()
  {
    return methodHelper.getMethodSignatures();
  }

  public Tuple getParamTuple(MethodSignature methodSignature)
  {
    return methodHelper.getMethodParamTuple(methodSignature);
  }

  public ITask getTask()
  {
    return task;
  }

  public Project projectOfTask()
  {
    return projectOfTask;
  }

  public ISession getSession()
  {
    return session;
  }

  public ProjectModel projectModelOfDialog()
  {
    return dialogConfig.project();
  }

  public Project projectOfDialog()
  {
    return projectOfDialog;
  }

  public Object getAttribute(String key)
  {
    return attributes.get(key);
  }

  public void setAttribute(String key, Object value)
  {
    attributes.put(key, value);
  }

  @Override
  public String getInstanceId()
  {
    return viewHandle.getInstanceId();
  }

  public IViewHandle getViewHandle()
  {
    return viewHandle;
  }

  public Object getData()
  {
    return getDataHandle().getData();
  }

  public void setData(Object data)
  {
    getDataHandle().setData(data);
  }

  private IDialogDataHandle getDataHandle()
  {
    if (dataHandle == null)
    {
      // The handle is created once from this runtime's view and reused afterwards; no lock guards
      // this check.
      dataHandle = viewHandle.createDataHandle();
    }
    return dataHandle;
  }

  public String getDialogName()
  {
    return dialogConfig.getId();
  }

  public IUserDialog getDialogConfig()
  {
    return dialogConfig;
  }

  public boolean isRootDialogRuntime()
  {
    // For example, a root created with null resume data reports false here, just like an embedded
    // runtime.
    if (resumeData != null)
    {
      return true;
    }
    return false;
  }

  public Tuple calculateStartMethodResult()
  {
    // Needs setStartMethod first, because the entry path is resolved from startMethodSignature.
    IvyScriptCode resultMapping = getStartMethodOutputScript();
    BpmIvyScriptExecutor executor = DiCore.getGlobalInjector().getInstance(BpmIvyScriptExecutor.class);
    var processDataObject = getData();
    // The same dialog data object is bound as both the in and the out variable before the result
    // mapping script runs.
    executor.withValueForInVariable(processDataObject);
    executor.withValueForOutVariable(processDataObject);
    // The script result is cast to Tuple, so a mapping that yields any other type throws
    // ClassCastException.
    return (Tuple) executor.forScript(resultMapping).execute().getValueOfResultVariable();
  }

  private IvyScriptCode getStartMethodOutputScript()
  {
    ProcessEntryPath startMethodEntryPath = getStartMethodEntryPath();
    var processModelVersion = projectOfDialog();
    IBpmEngineModelService bpmModelService = BpmEngineNavigationUtil.getBpmModelService(processModelVersion);
    IProcessElement startDialogElement = bpmModelService.getProcessElement(startMethodEntryPath);
    // The element at the start path is expected to carry a DialogStartConfig; any other config
    // type fails this cast.
    var config = (DialogStartConfig) startDialogElement.getConfig();
    return config.getResultMappingCode();
  }

  private ProcessEntryPath getStartMethodEntryPath()
  {
    IProcess process = dialogConfig.getProcess();
    ProcessStartPath startPath = DialogRuntimeLogicHelper.getStartMethodProcessStartPath(process, startMethodSignature);
    // Converts the start path's GUID path into the entry path that the model service lookup below
    // expects.
    return ProcessEntryPath.build().withPath(startPath.getGuidPath()).toPath();
  }

  void closeBecauseOfError(IRequest request, Optional<BpmError> withBpmError)
  {
    // An empty Optional clears any earlier error, so getBpmError afterwards reflects only this
    // call.
    bpmError = withBpmError.orElse(null);
    // The result of a pending method call event is set up before any return process runs.
    methodHelper.setupResultIfMethodCallEvent(request);
    if (isRootDialogRuntime())
    {
      // For a root, the caller's process is run at the return address from the resume data, in the
      // project of the previous request, with no parameters.
      ProcessStartPath processPath = new ProcessStartPath(resumeData.getPreviousRequestProject(), resumeData.getReturnAddress());
      methodHelper.executeProcess(processPath, null);
    }
  }

  void cleanup()
  {
    // Releases only this runtime's view handle; embedded runtimes in the map are not cleaned up
    // here.
    viewHandle.cleanup();
  }

  public void callStartMethod(Tuple params)
  {
    methodHelper.callStartMethod(startMethodSignature, params);
  }

  public Object callMethodProcess(String methodName, Object[] params)
  {
    return methodHelper.callMethodProcess(methodName, params);
  }

  public Object callMethodProcess(MethodSignature methodSignature, Object[] params)
  {
    return methodHelper.callMethodProcess(methodSignature, params);
  }

  public Map<String, Object> callMethodProcess(MethodSignature methodSignature, Tuple callParams)
  {
    return methodHelper.callMethodProcess(methodSignature, callParams);
  }

  public void callEventProcess(String eventName, EventObject eventObject)
  {
    methodHelper.callEventProcess(eventName, eventObject);
  }

  public MethodSignature findMethodSignatureByName(String methodName)
  {
    return methodHelper.findMethodSignatureByName(methodName);
  }

  public MethodSignature findMethodSignature(Method method)
  {
    return methodHelper.findMethodSignature(method);
  }

  Object getMethodLock(ProcessStartPath processStartPath)
  {
    // The map is a plain HashMap, so computeIfAbsent runs under its monitor; each path therefore
    // always yields the same lock object, and callers that synchronize on it run one at a time per
    // path.
    synchronized (methodEventLocks)
    {
      return methodEventLocks.computeIfAbsent(processStartPath, path -> new Object());
    }
  }

  public void setStartMethod(String startMethod)
  {
    this.startMethodSignature = startMethod;
  }

  @Override
  public boolean isOffline()
  {
    return dialogConfig.isOffline();
  }

  public BpmError getBpmError()
  {
    return bpmError;
  }

  @Override
  public boolean isPreview()
  {
    return isPreview;
  }

  public void setPreview(boolean isPreview)
  {
    // Nothing else in this class reads the flag; it is only reported through isPreview.
    this.isPreview = isPreview;
  }
}
