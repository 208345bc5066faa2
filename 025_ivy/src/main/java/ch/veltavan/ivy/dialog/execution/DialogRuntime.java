/*
 * Holds the state of one user dialog instance: its configuration, task, session, view handle,
 * lazily created data handle and free-form attributes. It passes method, event and start calls to
 * a DialogRuntimeLogicHelper built around itself. A runtime counts as root only when it has resume
 * data, and only a root can register embedded child runtimes; these share its task and session and
 * are looked up by instance id. The start method signature must be set through setStartMethod
 * before the start method is called or its result computed. Closing stores an optional BPM error
 * and prepares method results, and a root runtime then resumes the calling process at its return
 * address.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.BpmEngineNavigationUtil;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineModelService;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.html.DialogStartConfig;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.execution.restricted.DialogReturnData;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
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

import javax.faces.component.UIComponentBase;

public class DialogRuntime implements IDialogRuntime
{
  private final IUserDialog dialogConfig;
  private final ITask task;
  private final ISession session;
  /**
   * Non-null only for root runtimes; it supplies the previous request's version and the return
   * address used in close.
   */
  private final DialogReturnData resumeData;
  private final IViewHandle viewHandle;
  private final DialogRuntimeLogicHelper methodHelper;
  /**
   * Null until the first getData or setData call creates it from the view handle.
   */
  private IDialogDataHandle dataHandle;
  /**
   * A plain HashMap with no synchronization around its accesses.
   */
  private Map<String, Object> attributes = new HashMap<>();
  private String startMethodSignature;
  private UIComponentBase uiComponent;
  /**
   * Keyed by each embedded runtime's instance id and filled only on a root runtime.
   */
  private final Map<String, DialogRuntime> embededDialogRuntimes = new ConcurrentHashMap<>();
  /**
   * Guarded by synchronizing on the map itself inside getMethodLock.
   */
  private Map<ProcessStartPath, Object> methodEventLocks = new HashMap<>();
  private BpmError bpmError;
  private boolean isPreview = false;

  /**
   * Every root runtime gets a freshly generated id, which becomes the instance id of its view
   * handle.
   */
  public static DialogRuntime createRootDialogRuntime(IViewTechnologyExecutionManager manager, IUserDialog userDialog, ITask task,
          ISession session, DialogReturnData resumeData)
  {
    return new DialogRuntime(manager, userDialog, task, session, resumeData, GuidUtil.generateID());
  }

  private static DialogRuntime createEmbeddedDialogRuntime(IViewTechnologyExecutionManager executionManager, IUserDialog userDialog,
          DialogRuntime rootDialogRuntime, String instanceId)
  {
    // Passes null resume data, which is exactly what makes the new runtime non-root.
    return new DialogRuntime(executionManager, userDialog, rootDialogRuntime.getTask(), rootDialogRuntime.getSession(), null,
            instanceId);
  }

  private DialogRuntime(IViewTechnologyExecutionManager manager, IUserDialog dialogConfig, ITask task, ISession session,
          DialogReturnData resumeData, String instanceId)
  {
    API.checkNotNull(manager, "manager");
    API.checkNotNull(dialogConfig, "dialogConfig");
    API.checkNotNull(task, "task");
    API.checkNotNull(session, "session");
    API.checkNotNull(instanceId, "instanceId");
    this.dialogConfig = dialogConfig;
    this.task = task;
    this.session = session;
    this.resumeData = resumeData;
    // The view technology is picked by the dialog configuration's technology id, and its handle
    // carries the instance id that getInstanceId later returns.
    viewHandle = createViewHandle(manager, dialogConfig, instanceId);
    methodHelper = new DialogRuntimeLogicHelper(this, dialogConfig);
  }

  private static IViewHandle createViewHandle(IViewTechnologyExecutionManager manager, IUserDialog userDialog, String instanceId)
  {
    IViewTechnologyExecution viewTechnology = manager.getViewTechnology(userDialog.getViewTechnologyId());
    return viewTechnology.createViewHandle(userDialog, instanceId);
  }

  /**
   * Creates an embedded dialog runtime which is a child of this dialog runtime. In an embedded dialog runtime
   * the resume data is null.
   */
  public DialogRuntime createEmbeddedDialogRuntime(IViewTechnologyExecutionManager executionManager, IUserDialog userDialog,
          String instanceId)
  {

    // An embedded runtime has no resume data, so nesting a dialog inside an embedded one is
    // rejected here.
    if (!isRootDialogRuntime())
    {
      throw new IllegalStateException("Only the root dialog runtime have embedded dialog runtimes.");
    }
    DialogRuntime dialogRuntime = createEmbeddedDialogRuntime(executionManager, userDialog, this, instanceId);
    // putIfAbsent checks and inserts in one atomic step, so with two concurrent calls using the
    // same id only one is registered and the other gets the exception below. The key is the id
    // reported by the new runtime's view handle.
    DialogRuntime existing = embededDialogRuntimes.putIfAbsent(dialogRuntime.getInstanceId(), dialogRuntime);
    if (existing != null)
    {
      throw new IllegalStateException(new StringBuilder("Embedded Dialog Runtime with id ").append(instanceId).append(" already exists")
              .toString());
    }
    return dialogRuntime;
  }

  public DialogRuntime getEmbeddedDialogRuntime(String instanceId)
  {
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

  public ISession getSession()
  {
    return session;
  }

  public IIvyProject getIvyProject()
  {
    return IIvyProject.of(dialogConfig.project());
  }

  IProcessModelVersion getProcessModelVersion()
  {
    return dialogConfig.getProcessModelVersion();
  }

  /**
   * A public alias for the package-private getProcessModelVersion.
   */
  public IProcessModelVersion getPmv()
  {
    return getProcessModelVersion();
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

  /**
   * Data access goes through the lazily created handle, so the first read or write creates it.
   */
  public Object getData()
  {
    return getDataHandle().getData();
  }

  public void setData(Object data)
  {
    getDataHandle().setData(data);
  }

  /**
   * Created lazily on first use and reused afterwards.
   */
  private IDialogDataHandle getDataHandle()
  {
    if (dataHandle == null)
    {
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

  /**
   * Runs the start element's result mapping script with the dialog data bound as both the in and
   * the out variable, then casts the result variable to Tuple. It depends on the signature set by
   * setStartMethod to locate the start element.
   */
  public Tuple calculateStartMethodResult()
  {
    IvyScriptCode resultMapping = getStartMethodOutputScript();
    BpmIvyScriptExecutor executor = DiCore.getGlobalInjector().getInstance(BpmIvyScriptExecutor.class);
    Object processDataObject = getData();
    executor.withValueForInVariable(processDataObject);
    executor.withValueForOutVariable(processDataObject);
    return (Tuple) executor
        .forScript(resultMapping)
        .execute()
        .getValueOfResultVariable();
  }

  /**
   * Resolves signature, then start path, then entry path, then process element; the element's
   * config is cast to DialogStartConfig, so the start element must carry that config type.
   */
  private IvyScriptCode getStartMethodOutputScript() throws IllegalStateException
  {
    ProcessEntryPath startMethodEntryPath = getStartMethodEntryPath();
    IProcessModelVersion pmv = this.getProcessModelVersion();
    IBpmEngineModelService bpmModelService = BpmEngineNavigationUtil.getBpmModelService(pmv);
    IProcessElement startDialogElement = bpmModelService.getProcessElement(startMethodEntryPath);
    DialogStartConfig config = (DialogStartConfig) startDialogElement.getConfig();
    return config.getResultMappingCode();
  }

  private ProcessEntryPath getStartMethodEntryPath()
  {
    IProcess process = dialogConfig.getProcess();
    ProcessStartPath startPath = DialogRuntimeLogicHelper.getStartMethodProcessStartPath(process, startMethodSignature);
    return ProcessEntryPath.build().withPath(startPath.getGuidPath()).toPath();
  }

  void close(IRequest request, Optional<BpmError> withBpmError)
  {
    // An empty Optional clears any error stored by an earlier close.
    bpmError = withBpmError.orElse(null);
    // Done for every runtime, embedded or root, before the root-only resume step.
    methodHelper.setupResultIfMethodCallEvent(request);
    if (isRootDialogRuntime())
    {
      // The calling process is resumed in the previous request's process model version at the
      // stored return address.
      ProcessStartPath processPath = new ProcessStartPath(resumeData.getPreviousRequestPmv(), resumeData.getReturnAddress());
      methodHelper.executeProcess(processPath, null);
    }
  }

  void cleanup()
  {
    viewHandle.cleanup();
  }

  /**
   * Rootness depends only on resume data, so a root created with null resume data would report
   * false.
   */
  public boolean isRootDialogRuntime()
  {
    if (resumeData != null)
    {
      return true;
    }
    return false;
  }
  
  public void callStartMethod(Tuple params)
  {
    methodHelper.callStartMethod(startMethodSignature, params);
  }

  public Object callMethodProcess(String methodName, Object[] params)
  {
    return methodHelper.callMethodProcess(methodName, params);
  }

  @SuppressWarnings("unchecked")
  public Object callMethodProcess(MethodSignature methodSignature, Object[] parameters)
  {
    return methodHelper.callMethodProcess(methodSignature, parameters);
  }

  @SuppressWarnings("unchecked")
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

  /**
   * Returns the lock object for the given process start, creating it on first use.
   */
  Object getMethodLock(ProcessStartPath processStartPath)
  {
    // The map is a plain HashMap, so lookup and insert happen under one lock. Repeated calls with
    // an equal start path then return the same lock object for this runtime.
    synchronized (methodEventLocks)
    {
      Object lock = methodEventLocks.get(processStartPath);
      if (lock == null)
      {
        lock = new Object();
        methodEventLocks.put(processStartPath, lock);
      }
      return lock;
    }
  }

  public void setStartMethod(String startMethod)
  {
    // Must be called before callStartMethod or calculateStartMethodResult, since both pass this
    // signature on.
    startMethodSignature = startMethod;
  }

  @Override
  public boolean isOffline()
  {
    return dialogConfig.isOffline();
  }

  public void setUiComponent(UIComponentBase uiComponent)
  {
    this.uiComponent = uiComponent;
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
    this.isPreview = isPreview;
  }
}
