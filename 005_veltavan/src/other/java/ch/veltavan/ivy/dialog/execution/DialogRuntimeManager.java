/*
 * Keeps one manager per HTTP session, stored as a session attribute under KEY and created on first
 * use by current(). Each new manager also adds itself to a static map keyed by ISession, so
 * DialogRuntimeCleaner can reach every manager of a destroyed session and clean up its runtimes.
 * Root dialog runtimes are held by instance id; embedded ones are addressed as "root_embedded" and
 * resolved through their root. View scopes map to root instance ids, and removing the last view
 * scope of a runtime cleans it up. In dev mode, dialog data is kept per dialog id so that preview
 * runtimes can start with it.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.internal.UserDialogExecUtil;
import ch.veltavan.ivy.dialog.execution.restricted.DialogReturnData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.servlet.http.HttpServletRequestContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds information about each html dialog and
 *         enables access to them by their corresponding id.
 */
public class DialogRuntimeManager
{
  /**
   * Cleans up the dialog runtimes when the session is destroyed.
   */
  public static class DialogRuntimeCleaner implements ISessionExtension
  {
    /**
     * Removes the session's entry before cleaning up, so later lookups for this session find no
     * managers. The set is copied under its own lock because a synchronized set has to be locked
     * by hand while it is iterated. Each cleanup runs inside a SessionContext for the destroyed
     * session.
     */
    @Override
    public void destroySession(ISession session, IPersistentTransaction tx)
    {
      Set<DialogRuntimeManager> mgrs = managers.remove(session);
      if (mgrs == null)
      {
        return;
      }
      List<DialogRuntimeManager> mgrsCopy;
      synchronized (mgrs)
      {
        mgrsCopy = new ArrayList<>(mgrs);
      }
      for (DialogRuntimeManager m : mgrsCopy)
      {
        for (DialogRuntime dialogRuntime : m.dialogRuntimes.values())
        {
          new SessionContext(session).runInContext(() -> dialogRuntime.cleanup());
        }
      }
    }
  }

  /**
   * Name of the HTTP session attribute that holds the manager: the class's fully qualified name.
   */
  public static final String KEY = DialogRuntimeManager.class.getName();

  /**
   * Throws IllegalStateException outside an HTTP request. getSession() creates a session if none
   * exists, so the first call in a session creates and stores a new manager and later calls return
   * that stored instance.
   */
  public static DialogRuntimeManager current()
  {
    HttpServletRequest request = HttpServletRequestContext.current();
    if (request == null)
    {
      throw new IllegalStateException("Not running in an http request context");
    }
    HttpSession httpSession = request.getSession();
    DialogRuntimeManager dialogRuntimeManager = (DialogRuntimeManager)httpSession.getAttribute(KEY);
    if(dialogRuntimeManager != null)
    {
      return dialogRuntimeManager;
    }
    dialogRuntimeManager = new DialogRuntimeManager();
    httpSession.setAttribute(KEY, dialogRuntimeManager);
    return dialogRuntimeManager;
  }
  
  /**
   * The value sets are weak, so a manager that nothing else references can drop out of its set
   * without being removed. The map entry itself is removed only by DialogRuntimeCleaner.
   */
  private static final Map<ISession,Set<DialogRuntimeManager>> managers = new ConcurrentHashMap<>();

  private final IViewTechnologyExecutionManager executionManager;
  /**
   * Holds root runtimes only, keyed by root instance id; embedded runtimes are reached through
   * their root.
   */
  private final Map<String, DialogRuntime> dialogRuntimes;
  /**
   * Several view scope ids may map to the same root instance id.
   */
  private final Map<String, String> viewScopeIdToInstanceId;
  /**
   * Keyed by user dialog id and filled only in dev mode, so one entry per dialog, with the last
   * stored data winning.
   */
  private final Map<String, DevDialogDataHandle> previewData;
  /**
   * Instance ids whose cleanup was put off; they are drained by the next call that creates a
   * regular or preview runtime.
   */
  private final Queue<String> dialogRuntimesToCleanup;

  public DialogRuntimeManager()
  {
    executionManager = IViewTechnologyExecutionManager.instance();
    dialogRuntimes = new ConcurrentHashMap<String, DialogRuntime>();
    viewScopeIdToInstanceId = new ConcurrentHashMap<String, String>();
    previewData = new ConcurrentHashMap<>();
    dialogRuntimesToCleanup = new ConcurrentLinkedQueue<>();
    // Registers this manager under the current ISession; the set is created on first use as a
    // synchronized, weakly referencing set.
    managers.computeIfAbsent(ISession.current(), session -> Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>())))
      .add(this);
  }
  
  public static Set<DialogRuntimeManager> dialogRuntimeManagersOf(ISession session)
  {
    // Returns an empty immutable set when no manager exists for the session, else an immutable copy
    // taken under the set's lock, so callers may iterate while managers are added.
    Set<DialogRuntimeManager> mgrs = managers.get(session);
    if (mgrs == null)
    {
      return Set.of();
    }
    synchronized (mgrs)
    {
      return Set.copyOf(mgrs);
    }
  }

  /**
   * Resolves the dialog in the task's project and throws IvyRuntimeException if it is missing. The
   * runtime is registered before its start method runs, and the deferred cleanups run last, after
   * the start data has been stored as preview data.
   */
  public DialogRuntime createDialogRuntime(String dialogId, String startMethod, Tuple startMethodParam, ITask task, ISession session,
          DialogReturnData resumeData) throws IvyRuntimeException
  {
    IUserDialog userDialog = getUserDialog(task.getProcessModelVersion().project(), dialogId);
    DialogRuntime dialogRuntime = DialogRuntime.createRootDialogRuntime(executionManager, userDialog, task, session, resumeData);
    dialogRuntimes.put(dialogRuntime.getInstanceId(), dialogRuntime);
    
    dialogRuntime.setStartMethod(startMethod);
    dialogRuntime.callStartMethod(startMethodParam);
    storePreviewData(userDialog, dialogRuntime);
    cleanupOldDialogRuntimes();
    return dialogRuntime;
  }
  
  /**
   * Registers a new root runtime built from an existing one, without calling a start method,
   * storing preview data or draining deferred cleanups.
   */
  public DialogRuntime createDialogRuntime(DialogRuntime rootDialogRuntime) throws IvyRuntimeException
  {
    DialogRuntime dialogRuntime = DialogRuntime.createRootDialogRuntime(executionManager, rootDialogRuntime);
    dialogRuntimes.put(dialogRuntime.getInstanceId(), dialogRuntime);   
    return dialogRuntime;
  }
  
  /**
   * Seeds the runtime with the dev data last stored for the same dialog id, if there is any, then
   * marks it as a preview so that closing it later leaves it registered.
   */
  public DialogRuntime createPreviewDialogRuntime(IUserDialog userDialog, ITask task, Project project, ISession session,
          DialogReturnData resumeData) throws IvyRuntimeException
  {
    DialogRuntime dialogRuntime = DialogRuntime.createRootDialogRuntime(executionManager, userDialog, task, project, session, resumeData);
    dialogRuntimes.put(dialogRuntime.getInstanceId(), dialogRuntime);
    restorePreviewData(userDialog, dialogRuntime);
    cleanupOldDialogRuntimes();
    dialogRuntime.setPreview(true);
    return dialogRuntime;
  }

  /**
   * Each queued id is polled and cleaned up once; the loop stops as soon as the queue is empty.
   */
  private void cleanupOldDialogRuntimes()
  {
    String dialogId;
    while ((dialogId = dialogRuntimesToCleanup.poll()) != null)
    {
      cleanupDialogRuntime(dialogId);
    }
  }

  /**
   * The embedded runtime is not put into dialogRuntimes; findDialogRuntime reaches it through its
   * root.
   */
  public DialogRuntime createEmbeddedDialogRuntime(DialogRuntime rootDialogRuntime, IUserDialog userDialog,
          String instanceId)
  {
    return rootDialogRuntime.createEmbeddedDialogRuntime(executionManager, userDialog, instanceId);
  }

  public static IUserDialog getUserDialog(Project project, String dialogId)
  {
    IUserDialog userDialog = UserDialogExecUtil.findUserDialog(dialogId, project);
    if (userDialog == null)
    {
      throw new IvyRuntimeException("No dialog found with id " + dialogId);
    }
    return userDialog;
  }
  
  /**
   * Returns null for an unknown id and throws IllegalStateException if the runtime's data can no
   * longer be read.
   */
  public DialogRuntime getDialogRuntime(String instanceId)
  {
    DialogRuntime runtime = findDialogRuntime(instanceId);
    checkIfOutdated(runtime);
    return runtime;
  }

  /**
   * For "abc_2" the root is looked up as "abc" and the embedded runtime is then asked for with the
   * full id "abc_2". For "abc" the part after the separator is empty, so the root itself is
   * returned.
   */
  private DialogRuntime findDialogRuntime(String instanceId)
  {
    String rootInstanceId = StringUtils.substringBefore(instanceId, "_");
    String embeddedInstanceId = StringUtils.substringAfter(instanceId, "_");
    
    DialogRuntime runtime = dialogRuntimes.get(rootInstanceId);
    if(StringUtils.isNotBlank(embeddedInstanceId) && runtime != null)
    {
      runtime = runtime.getEmbeddedDialogRuntime(instanceId);
    }
    return runtime;
  }

  private void checkIfOutdated(DialogRuntime runtime)
  {
    if (runtime == null)
    {
      return;
    }
    boolean classLoaderOfProcessDataWasDeprecated = isDataClassLoaderDeprecated(runtime);
    if (classLoaderOfProcessDataWasDeprecated)
    {
      throw new IllegalStateException("Current process is no longer valid. "
              + "Start your process or task again. This error is likely to occur when a new version of the dialog "
              + "was deployed, while you were working on it.");
    }
  }

  /**
   * Reading the data is used as a probe: an IllegalStateException from getData counts as a
   * deprecated class loader.
   */
  private boolean isDataClassLoaderDeprecated(DialogRuntime runtime)
  {
    try
    {
      runtime.getData();
      return false;
    }
    catch (IllegalStateException ex)
    {
      return true;
    }
  }

  /**
   * Walks up the parent chain and returns the runtime of the first IDialogRequest it finds, or
   * null if there is none.
   */
  @SuppressWarnings("deprecation")
  public static DialogRuntime getDialogRuntime(IRequest request)
  {
    if (request == null)
    {
      return null;
    }
    
    do
    {
      if (request instanceof IDialogRequest)
      {
        return ((IDialogRequest) request).getDialogRuntime();
      }
      request = request.getParentRequest();
    } while (request != null);

    return null;
  }

  public void closeDialogRuntime(DialogRuntime dialogRuntime, IRequest request)
  {
    closeDialogRuntimeWithError(dialogRuntime, request, null);
  }

  /**
   * Preview data is stored even for preview runtimes, which are then left open and registered.
   * Other runtimes are closed, with an empty Optional when no error was given, then cleaned up and
   * unregistered.
   */
  public void closeDialogRuntimeWithError(DialogRuntime dialogRuntime, IRequest request,
          BpmError bpmError)
  {
    storePreviewData(dialogRuntime.getDialogConfig(), dialogRuntime);
    if(dialogRuntime.isPreview())
    {
      return;
    }
    dialogRuntime.closeBecauseOfError(request, Optional.ofNullable(bpmError));
    dialogRuntime.cleanup();
    dialogRuntimes.remove(dialogRuntime.getInstanceId());
  }

  public void cleanupDialogRuntimes(ISession session)
  {
    IRequest currentRequest = Request.current();
    DialogRuntime currentDialogRuntime = getDialogRuntime(currentRequest);
    
    // Sessions are compared by reference. ConcurrentHashMap allows entries to be removed while
    // forEach runs over it.
    dialogRuntimes.forEach((id, dialogRuntime) ->
    {
      if(dialogRuntime.getSession() != session)
      {
        return;
      }
      if (dialogRuntime == currentDialogRuntime)
      {
        // don't immediately cleanup current dialog runtime,
        // it is cleaned up with the next cleanup
      }
      else
      {
        cleanupDialogRuntime(id);
      }
    });

    if (currentDialogRuntime != null && currentDialogRuntime.getSession() == session)
    {
      // Mark the current dialog runtime to be removed with next cleanup.
      dialogRuntimesToCleanup.add(currentDialogRuntime.getInstanceId());
    }
  }

  /**
   * Scans every mapping and returns each view scope id bound to the given instance id, or an empty
   * list if none is.
   */
  public List<String> getViewScopeIds(String dialogInstanceId)
  {
    List<String> viewScopeIds = new ArrayList<String>();
    for(Map.Entry<String, String> entry : viewScopeIdToInstanceId.entrySet())
    {
      String viewScopeId = entry.getKey();
      if(entry.getValue().equals(dialogInstanceId))
      {
        viewScopeIds.add(viewScopeId);
      }
    }
    return viewScopeIds;
  }

  /**
   * Offline runtimes are not tracked, so removing their view scopes never triggers a cleanup.
   */
  public void viewScopeCreated(IDialogRuntime rootDialogRuntime, String viewScopeId)
  {
    if(rootDialogRuntime.isOffline())
    {
      return;
    }
    viewScopeIdToInstanceId.put(viewScopeId, rootDialogRuntime.getInstanceId());
  }

  /**
   * Example: view scopes v1 and v2 both map to r. Removing v1 leaves r alive; removing v2
   * afterwards finds no other scope for r and cleans it up.
   */
  public void viewScopeRemoved(String viewScopeId)
  {
    String dialogRuntimeId = viewScopeIdToInstanceId.remove(viewScopeId);
    if(dialogRuntimeId != null && !viewScopeIdToInstanceId.containsValue(dialogRuntimeId))
    {
      cleanupDialogRuntime(dialogRuntimeId);
    }
  }

  /**
   * Cleans up the runtime found for the id and then removes that id from the map, which has an
   * effect only for root ids.
   */
  private void cleanupDialogRuntime(String instanceId)
  {
    DialogRuntime dialogRuntime = findDialogRuntime(instanceId);
    if(dialogRuntime != null)
    {
      dialogRuntime.cleanup();
    }
    dialogRuntimes.remove(instanceId);
  }
  
  /**
   * Stores nothing outside dev mode.
   */
  private void storePreviewData(IUserDialog userDialog, DialogRuntime dialogRuntime)
  {
    if(ISecurityContext.current().isDevMode())
    {
      DevDialogDataHandle dataHandle = new DevDialogDataHandle(userDialog, dialogRuntime.getData());
      previewData.put(userDialog.getId(), dataHandle);
    }
  }
  
  /**
   * Leaves the runtime's data unchanged when nothing was stored for the dialog.
   */
  private void restorePreviewData(IUserDialog userDialog, DialogRuntime dialogRuntime)
  {
    DevDialogDataHandle dataHandle = previewData.get(userDialog.getId());
    if(dataHandle != null)
    {
      dialogRuntime.setData(dataHandle.getData());
    }
  }
}
