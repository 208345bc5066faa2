package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.internal.UserDialogExecUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogResumeData;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.IvyRuntimeException;

import com.google.inject.Key;
import com.google.inject.servlet.SessionScoped;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

/**
 * One instance per HTTP session, through Guice session scope. The maps below only ever hold dialog
 * runtimes of that session.
 */
@SessionScoped
public class DialogRuntimeManager {
  @Inject
  private IViewTechnologyExecutionManager executionManager;

  /**
   * Keyed by root instance id. Embedded runtimes are not stored here but reached through their
   * root.
   */
  private final ConcurrentMap<String, DialogRuntime> dialogRuntimes = new ConcurrentHashMap<>();
  /**
   * Maps each view scope id to the root instance id. Several view scopes may point to the same
   * runtime.
   */
  private final ConcurrentMap<String, String> viewScopeIdToInstanceId = new ConcurrentHashMap<>();
  /**
   * Ids whose cleanup was deferred because their runtime was serving the current request. They are
   * drained on the next createDialogRuntime.
   */
  private final ConcurrentLinkedQueue<String> dialogRuntimesToCleanup = new ConcurrentLinkedQueue<>();

  public static DialogRuntimeManager getInstance() {
    return DiCore.getGlobalInjector().getInstance(DialogRuntimeManager.class);
  }

  /**
   * The managers of the HTTP sessions of the given ivy session, found under the attribute named by
   * the Guice key string, under which the session scope stores them. Empty for no session.
   */
  public static Set<DialogRuntimeManager> dialogRuntimeManagersOf(ISession session) {
    if (!(session instanceof ISessionInternal sessionInternal)) {
      return Set.of();
    }
    String attributeName = Key.get(DialogRuntimeManager.class).toString();
    return sessionInternal.getHttpSessions().stream()
            .map(httpSession -> httpSession.getAttribute(attributeName))
            .filter(DialogRuntimeManager.class::isInstance)
            .map(DialogRuntimeManager.class::cast)
            .collect(Collectors.toSet());
  }

  public DialogRuntime createDialogRuntime(String dialogId, String startMethod, Tuple startMethodParam,
          ITask task, ISession session, RichDialogResumeData resumeData) throws IvyRuntimeException {
    IUserDialog userDialog = getUserDialog(task, dialogId);
    DialogRuntime dialogRuntime = DialogRuntime.createRootDialogRuntime(executionManager, userDialog, task,
            session, resumeData);
    // Registered before the start method runs, so the runtime can already be found by its instance
    // id while the start method executes.
    dialogRuntimes.put(dialogRuntime.getInstanceId(), dialogRuntime);

    dialogRuntime.setStartMethod(startMethod);
    dialogRuntime.callStartMethod(startMethodParam);
    cleanupOldDialogRuntimes();
    return dialogRuntime;
  }

  private void cleanupOldDialogRuntimes() {
    // this is a small clean up job to be sure all old dialog runtimes will be cleaned up...
    String dialogId;
    while ((dialogId = dialogRuntimesToCleanup.poll()) != null) {
      cleanupDialogRuntime(dialogId);
    }
  }

  public DialogRuntime createEmbeddedDialogRuntime(DialogRuntime rootDialogRuntime, IUserDialog userDialog,
          String instanceId) {
    return rootDialogRuntime.createEmbeddedDialogRuntime(executionManager, userDialog, instanceId);
  }

  public static IUserDialog getUserDialog(ITask task, String dialogId) {
    IUserDialog userDialog = UserDialogExecUtil.findUserDialog(dialogId, task);
    if (userDialog == null) {
      throw new IvyRuntimeException("No dialog found with id " + dialogId);
    }
    return userDialog;
  }

  /**
   * Searches the project of the given process model version.
   */
  public static IUserDialog getUserDialog(IProcessModelVersion pmv, String dialogId) {
    IUserDialog userDialog = IProjectUserDialogManager.of(IIvyProject.of(pmv).project()).findUserDialog(dialogId);
    if (userDialog == null) {
      throw new IvyRuntimeException("No dialog found with id " + dialogId);
    }
    return userDialog;
  }

  /**
   * Instance ids have the form root_embedded. For "abc_2", root "abc" is looked up and then asked
   * for the embedded runtime with the full id "abc_2". An id without "_" yields the root itself.
   * An unknown root yields null.
   */
  public DialogRuntime getDialogRuntime(String instanceId) {
    String rootInstanceId = StringUtils.substringBefore(instanceId, "_");
    String embeddedInstanceId = StringUtils.substringAfter(instanceId, "_");

    DialogRuntime runtime = dialogRuntimes.get(rootInstanceId);

    if (StringUtils.isNotBlank(embeddedInstanceId) && runtime != null) {
      runtime = runtime.getEmbeddedDialogRuntime(instanceId);
    }

    checkIfOutdated(runtime);
    return runtime;
  }

  private void checkIfOutdated(DialogRuntime runtime) {
    if (runtime == null) {
      return;
    }
    boolean classLoaderOfProcessDataWasDeprecated = isDataClassLoaderDeprecated(runtime);
    if (classLoaderOfProcessDataWasDeprecated) {
      throw new IllegalStateException("Current process is no longer valid. Start your process or task "
              + "again. This error is likely to occur when a new version of the dialog was deployed, "
              + "while you were working on it.");
    }
  }

  /**
   * Only an IllegalStateException from getData is taken as a deprecated data class loader. Any
   * other exception propagates to the caller.
   */
  private boolean isDataClassLoaderDeprecated(DialogRuntime runtime) {
    try {
      runtime.getData();
      return false;
    } catch (IllegalStateException e) {
      return true;
    }
  }

  /**
   * Walks up the parent requests to the first dialog request. Returns null if there is none.
   */
  public static DialogRuntime getDialogRuntime(IRequest request) {
    if (request == null) {
      return null;
    }
    do {
      if (request instanceof IDialogRequest) {
        return ((IDialogRequest) request).getDialogRuntime();
      }
      request = request.getParentRequest();
    } while (request != null);

    return null;
  }

  public void closeDialogRuntime(DialogRuntime dialogRuntime, IRequest request) {
    closeDialogRuntimeWithError(dialogRuntime, request, null);
  }

  /**
   * A null bpmError closes normally. The runtime is closed and cleaned up before it is removed, so
   * it stays reachable during close.
   */
  public void closeDialogRuntimeWithError(DialogRuntime dialogRuntime, IRequest request, BpmError bpmError) {
    dialogRuntime.close(request, Optional.ofNullable(bpmError));
    dialogRuntime.cleanup();
    dialogRuntimes.remove(dialogRuntime.getInstanceId());
  }

  /**
   * Only runtimes of the given session are affected, compared by reference. The runtime of the
   * current request is still executing, so it is queued instead and cleaned on the next
   * createDialogRuntime.
   */
  public void cleanupDialogRuntimes(final ISession session) {
    IRequest currentRequest = Request.current();
    final DialogRuntime currentDialogRuntime = DialogRuntimeManager.getDialogRuntime(currentRequest);

    dialogRuntimes.forEach((id, dialogRuntime) -> {
      if (dialogRuntime.getSession() != session) {
        return;
      }
      if (dialogRuntime != currentDialogRuntime) {
        cleanupDialogRuntime(id);
      }
    });

    if (currentDialogRuntime != null) {
      dialogRuntimesToCleanup.add(currentDialogRuntime.getInstanceId());
    }
  }

  public List<String> getViewScopeIds(String dialogInstanceId) {
    List<String> viewScopeIds = new ArrayList<>();
    for(String viewScopeId : viewScopeIdToInstanceId.keySet()) {
      if(viewScopeIdToInstanceId.get(viewScopeId).equals(dialogInstanceId)) {
        viewScopeIds.add(viewScopeId);
      }
    }
    return viewScopeIds;
  }

  /**
   * Null and offline runtimes are not tracked, so removing their view scopes never triggers a
   * cleanup.
   */
  public void viewScopeCreated(DialogRuntime rootDialogRuntime, String viewScopeId) {
    if (rootDialogRuntime == null || rootDialogRuntime.isOffline()) {
      return;
    }
    viewScopeIdToInstanceId.put(viewScopeId, rootDialogRuntime.getInstanceId());
  }

  /**
   * A runtime is cleaned up only once the last view scope that points to it is removed.
   */
  public void viewScopeRemoved(String viewScopeId) {
    String dialogRuntimeId = viewScopeIdToInstanceId.remove(viewScopeId);
    if (dialogRuntimeId != null && !viewScopeIdToInstanceId.containsValue(dialogRuntimeId)) {
      cleanupDialogRuntime(dialogRuntimeId);
    }
  }

  /**
   * The id is removed from the map even when the lookup returns null.
   */
  private void cleanupDialogRuntime(String instanceId) {
    DialogRuntime dialogRuntime = getDialogRuntime(instanceId);
    if (dialogRuntime != null) {
      dialogRuntime.cleanup();
    }
    dialogRuntimes.remove(instanceId);
  }
}
