/*
 * Keeps the dialog runtimes of one HTTP session, since Guice scopes the class per session, keyed
 * by root instance id. It also records every such manager per ivy session in a static map, so the
 * nested cleaner can clean all their runtimes when the ivy session is destroyed. Runtimes are
 * created by createDialogRuntime or createPreviewDialogRuntime and looked up by instance id: the
 * root id, optionally followed by "_" and an embedded part. They leave the manager when closed,
 * when their last view scope is removed, or through cleanupDialogRuntimes. The runtime serving the
 * current request is queued rather than cleaned at once, and the next create call cleans it.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.internal.UserDialogExecUtil;
import ch.veltavan.ivy.dialog.execution.restricted.DialogReturnData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.IvyRuntimeException;

import com.google.inject.servlet.SessionScoped;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

/**
 * One instance exists per HTTP session; the constructor registers it under the ivy session current
 * at creation time.
 */
@SessionScoped
public class DialogRuntimeManager {
  /**
   * Cleans up the dialog runtimes when the session is destroyed.
   */
  public static class DialogRuntimeCleaner implements ISessionExtension {
    @Override
    public void destroySession(ISession session, IPersistentTransaction tx) {
      // Removing the entry first means dialogRuntimeManagersOf no longer returns these managers.
      // copyOf gives an empty set if no manager was ever created in this session.
      for (DialogRuntimeManager m : copyOf(managers.remove(session))) {
        // Only cleanup is called here; the runtimes stay in the manager's own map.
        for (DialogRuntime dialogRuntime : m.dialogRuntimes.values()) {
          // Each runtime is cleaned inside a SessionContext built for the destroyed session rather
          // than whatever session the calling thread has.
          new SessionContext(session).runInContext(() -> dialogRuntime.cleanup());
        }
      }
    }
  }

  /**
   * The managers of each ivy session; an ivy session may span several HTTP sessions, each with its
   * own manager.
   */
  private static final Map<ISession, Set<DialogRuntimeManager>> managers = new ConcurrentHashMap<>();

  /**
   * Passed to every root and embedded runtime this manager creates.
   */
  @Inject
  private IViewTechnologyExecutionManager executionManager;

  /**
   * Holds root runtimes only; embedded runtimes are reached through their root.
   */
  private final ConcurrentMap<String, DialogRuntime> dialogRuntimes = new ConcurrentHashMap<>();
  /**
   * Several view scopes may map to the same root runtime; that runtime is cleaned once the last of
   * them is removed.
   */
  private final ConcurrentMap<String, String> viewScopeIdToInstanceId = new ConcurrentHashMap<>();
  /**
   * Ids whose cleanup was deferred by cleanupDialogRuntimes; drained by cleanupOldDialogRuntimes
   * on the next create call.
   */
  private final ConcurrentLinkedQueue<String> dialogRuntimesToCleanup = new ConcurrentLinkedQueue<>();
  /**
   * Keyed by dialog id, not instance id, so the latest run of a dialog overwrites the snapshot of
   * earlier runs.
   */
  private final Map<String, DevDialogDataHandle> previewData = new ConcurrentHashMap<>();

  public DialogRuntimeManager() {
    // computeIfAbsent creates the set atomically for the first manager of an ivy session. The set
    // holds managers weakly, so a manager no longer referenced elsewhere drops out of it without
    // explicit removal. The synchronized wrapper guards concurrent adds, and copyOf takes its lock
    // to read.
    managers.computeIfAbsent(ISession.current(), session -> Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>())))
      .add(this);
  }

  public static DialogRuntimeManager getInstance() {
    // Because the class is session scoped, this yields the manager of the current HTTP session.
    // Resolving it without one fails with a ProvisionException, which the logout cleanup catches.
    return DiCore.getGlobalInjector().getInstance(DialogRuntimeManager.class);
  }

  public static Set<DialogRuntimeManager> dialogRuntimeManagersOf(ISession session) {
    // Returns a snapshot, which is empty if the session never had a manager or was already
    // destroyed.
    return copyOf(managers.get(session));
  }

  /**
   * An empty immutable set when no manager exists for the session, else an immutable copy taken
   * under the set's lock, so callers may iterate while managers are added.
   */
  private static Set<DialogRuntimeManager> copyOf(Set<DialogRuntimeManager> mgrs) {
    if (mgrs == null) {
      return Set.of();
    }
    synchronized (mgrs) {
      return Set.copyOf(mgrs);
    }
  }

  public DialogRuntime createDialogRuntime(String dialogId, String startMethod, Tuple startMethodParam,
          ITask task, ISession session, DialogReturnData resumeData) throws IvyRuntimeException {
    IUserDialog userDialog = getUserDialog(task, dialogId);
    DialogRuntime dialogRuntime = DialogRuntime.createRootDialogRuntime(executionManager, userDialog, task,
            session, resumeData);
    // The runtime is registered before its start method runs, so lookups by instance id during the
    // start method find it. If getUserDialog throws, nothing is registered. If callStartMethod
    // throws, the runtime stays registered and the later steps are skipped.
    dialogRuntimes.put(dialogRuntime.getInstanceId(), dialogRuntime);

    dialogRuntime.setStartMethod(startMethod);
    dialogRuntime.callStartMethod(startMethodParam);
    // Stored after the start method, so the dev-mode snapshot holds the data as the start method
    // left it.
    storePreviewData(userDialog, dialogRuntime);
    cleanupOldDialogRuntimes();
    return dialogRuntime;
  }

  /**
   * The runtime takes the process model version from the dialog, which the preview finds in the
   * given one.
   */
  public DialogRuntime createPreviewDialogRuntime(IUserDialog userDialog, ITask task, IProcessModelVersion pmv,
          ISession session, DialogReturnData resumeData) throws IvyRuntimeException {
    DialogRuntime dialogRuntime = DialogRuntime.createRootDialogRuntime(executionManager, userDialog, task,
            session, resumeData);
    dialogRuntimes.put(dialogRuntime.getInstanceId(), dialogRuntime);
    // Starts the preview with the last dev-mode snapshot of the same dialog id, if one exists.
    restorePreviewData(userDialog, dialogRuntime);
    cleanupOldDialogRuntimes();
    // With this flag set, closeDialogRuntimeWithError returns before closing or removing the
    // runtime.
    dialogRuntime.setPreview(true);
    return dialogRuntime;
  }

  private void cleanupOldDialogRuntimes() {
    // this is a small clean up job to be sure all old dialog runtimes will be cleaned up...
    String dialogId;
    // Polls until the queue is empty, so ids added while the loop runs are processed as well.
    while ((dialogId = dialogRuntimesToCleanup.poll()) != null) {
      cleanupDialogRuntime(dialogId);
    }
  }

  public DialogRuntime createEmbeddedDialogRuntime(DialogRuntime rootDialogRuntime, IUserDialog userDialog,
          String instanceId) {
    // The embedded runtime is not put into dialogRuntimes; findDialogRuntime reaches it through
    // its root.
    return rootDialogRuntime.createEmbeddedDialogRuntime(executionManager, userDialog, instanceId);
  }

  public static IUserDialog getUserDialog(ITask task, String dialogId) {
    // A null task makes the search fall back to the current request's project; a null result
    // becomes an IvyRuntimeException.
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

  public DialogRuntime getDialogRuntime(String instanceId) {
    DialogRuntime runtime = findDialogRuntime(instanceId);
    // Returns null for an unknown id, and throws IllegalStateException when the runtime's data can
    // no longer be read.
    checkIfOutdated(runtime);
    return runtime;
  }

  private DialogRuntime findDialogRuntime(String instanceId) {
    // Example: "abc_def" gives root "abc" and embedded "def". "abc" gives root "abc" and an empty
    // embedded part, so the root itself is returned. The embedded lookup receives the full id
    // "abc_def".
    String rootInstanceId = StringUtils.substringBefore(instanceId, "_");
    String embeddedInstanceId = StringUtils.substringAfter(instanceId, "_");

    DialogRuntime runtime = dialogRuntimes.get(rootInstanceId);

    if (StringUtils.isNotBlank(embeddedInstanceId) && runtime != null) {
      runtime = runtime.getEmbeddedDialogRuntime(instanceId);
    }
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

  private boolean isDataClassLoaderDeprecated(DialogRuntime runtime) {
    try {
      // Called only for its exception; the returned data is discarded.
      runtime.getData();
      return false;
    } catch (IllegalStateException e) {
      return true;
    }
  }

  public static DialogRuntime getDialogRuntime(IRequest request) {
    if (request == null) {
      return null;
    }
    // Walks up the parent chain and returns the runtime of the nearest IDialogRequest, or null if
    // there is none.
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

  public void closeDialogRuntimeWithError(DialogRuntime dialogRuntime, IRequest request, BpmError bpmError) {
    // Runs before the preview check, so in dev mode both preview and normal runs refresh the
    // snapshot.
    storePreviewData(dialogRuntime.getDialogConfig(), dialogRuntime);
    if (dialogRuntime.isPreview()) {
      return;
    }
    // The order is close, then cleanup, then removal from the map; a null bpmError, as passed by
    // closeDialogRuntime, becomes an empty Optional.
    dialogRuntime.close(request, Optional.ofNullable(bpmError));
    dialogRuntime.cleanup();
    dialogRuntimes.remove(dialogRuntime.getInstanceId());
  }

  public void cleanupDialogRuntimes(final ISession session) {
    IRequest currentRequest = Request.current();
    final DialogRuntime currentDialogRuntime = DialogRuntimeManager.getDialogRuntime(currentRequest);

    // Matches sessions by identity. The concurrent map tolerates cleanupDialogRuntime removing
    // entries during this iteration.
    dialogRuntimes.forEach((id, dialogRuntime) -> {
      if (dialogRuntime.getSession() != session) {
        return;
      }
      if (dialogRuntime != currentDialogRuntime) {
        cleanupDialogRuntime(id);
      }
    });

    // The runtime of the current request stays in the map and is queued, so the next create call
    // on this manager cleans it.
    if (currentDialogRuntime != null && currentDialogRuntime.getSession() == session) {
      dialogRuntimesToCleanup.add(currentDialogRuntime.getInstanceId());
    }
  }

  public List<String> getViewScopeIds(String dialogInstanceId) {
    List<String> viewScopeIds = new ArrayList<>();
    // A linear scan over all view scopes; returns an empty list when none map to the id.
    for(Map.Entry<String, String> entry : viewScopeIdToInstanceId.entrySet()) {
      if(entry.getValue().equals(dialogInstanceId)) {
        viewScopeIds.add(entry.getKey());
      }
    }
    return viewScopeIds;
  }

  public void viewScopeCreated(DialogRuntime rootDialogRuntime, String viewScopeId) {
    // Null and offline runtimes are not tracked, so removing their view scopes never triggers a
    // cleanup.
    if (rootDialogRuntime == null || rootDialogRuntime.isOffline()) {
      return;
    }
    viewScopeIdToInstanceId.put(viewScopeId, rootDialogRuntime.getInstanceId());
  }

  public void viewScopeRemoved(String viewScopeId) {
    String dialogRuntimeId = viewScopeIdToInstanceId.remove(viewScopeId);
    // Example: v1 and v2 both map to r1. Removing v1 leaves r1 alive, and removing v2 then cleans
    // r1.
    if (dialogRuntimeId != null && !viewScopeIdToInstanceId.containsValue(dialogRuntimeId)) {
      cleanupDialogRuntime(dialogRuntimeId);
    }
  }

  private void cleanupDialogRuntime(String instanceId) {
    DialogRuntime dialogRuntime = findDialogRuntime(instanceId);
    if (dialogRuntime != null) {
      dialogRuntime.cleanup();
    }
    // The id is removed even when no runtime was found for it.
    dialogRuntimes.remove(instanceId);
  }

  private void storePreviewData(IUserDialog userDialog, DialogRuntime dialogRuntime) {
    // Outside dev mode nothing is stored, so restorePreviewData never finds a snapshot.
    if (ISecurityContext.current().isDevMode()) {
      DevDialogDataHandle dataHandle = new DevDialogDataHandle(userDialog, dialogRuntime.getData());
      previewData.put(userDialog.getId(), dataHandle);
    }
  }

  private void restorePreviewData(IUserDialog userDialog, DialogRuntime dialogRuntime) {
    DevDialogDataHandle dataHandle = previewData.get(userDialog.getId());
    if (dataHandle != null) {
      dialogRuntime.setData(dataHandle.getData());
    }
  }
}
