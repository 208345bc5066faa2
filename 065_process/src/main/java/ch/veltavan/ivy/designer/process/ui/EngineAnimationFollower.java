/*
 * Animates BPM engine execution in the designer by pausing the engine around element executions
 * and keeping process editors in step with it. bpmEngineStarted attaches one
 * BpmEngineEventListener per engine to the engine event publisher and to the engine UI settings.
 * On each pre-execution event, that listener may open or raise the process editor on the UI
 * thread. It sleeps around executions of elements whose process is visible in an editor. A
 * workspace listener, active between start and stop, drops an engine's listener when its project
 * is about to be closed or deleted, and every per-engine map is changed only under this object's
 * monitor.
 */
package ch.veltavan.ivy.designer.process.ui;

import ch.veltavan.api.API;
import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.bpm.engine.animation.AnimationFollowMode;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.PostElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.designer.preferences.EngineUISettings;
import ch.veltavan.ivy.designer.ui.editor.BrowserBasedEditor;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class EngineAnimationFollower {

  private static final Logger LOGGER = Logger.getClassLogger(EngineAnimationFollower.class);

  private final EngineAnimationFollower.ResourceListener resourceListener = new ResourceListener();
  /**
   * One listener per engine; bpmEngineStarted, bpmEngineStopped and the resource listener read and
   * change it only while holding this object's lock.
   */
  private final Map<IBpmEngine, BpmEngineEventListener> bpmEngineListeners = new HashMap<IBpmEngine, BpmEngineEventListener>();
  /**
   * Per-engine lists filled by addAnimationListener; an engine's entry is removed as soon as its
   * list becomes empty.
   */
  private final Map<IBpmEngine, AnimationListenerList> animationListeners = new HashMap<IBpmEngine, AnimationListenerList>();

  private class ResourceListener implements IResourceChangeListener {

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
      if (isProjectPreDeleteOrPreCloseEvent(event)) {
        // Locks the outer object, the same monitor the synchronized methods use, so the map cannot
        // change during the loop.
        synchronized (EngineAnimationFollower.this) {
          for (BpmEngineEventListener listener : bpmEngineListeners.values()) {
            if (listener.getProject().equals(event.getResource())) {
              // Returning right after the removal ends the loop, so the values view is never
              // iterated after the map changed; at most one listener is removed per event.
              EngineAnimationFollower.this.stopAndRemoveListener(listener);
              return;
            }
          }
        }
      }
    }

    /**
     * True only for PRE_DELETE or PRE_CLOSE events whose resource is a project; other event types,
     * a null resource, or a file or folder resource give false.
     */
    private boolean isProjectPreDeleteOrPreCloseEvent(IResourceChangeEvent event) {
      if (event.getType() != IResourceChangeEvent.PRE_DELETE && event.getType() != IResourceChangeEvent.PRE_CLOSE) {
        return false;
      }
      if (event.getResource() == null || event.getResource().getType() != IResource.PROJECT) {
        return false;
      }
      return true;
    }

  }

  private static class BpmEngineEventListener implements IBpmEngineEventListener, IPropertyChangeListener {

    private final IBpmEngine bpmEngine;
    /**
     * Cached settings, null until first read by their getters and refreshed whenever
     * propertyChange fires.
     */
    public AnimationFollowMode animationFollowMode;
    public Boolean animationEnabled;

    private BpmEngineEventListener(IBpmEngine bpmEngine) {
      this.bpmEngine = bpmEngine;
    }

    @Override
    public void eventOccured(BpmEngineEvent event) {
      // Every listener subscribes to the same manager-wide publisher, so events from other engines
      // are ignored here.
      if (event.getSource() != this.bpmEngine) {
        return;
      }

      if (this.mustAnimate()) {
        this.openEditorIfNeeded(event);
        // Only element execution events pause, and only when the element's process is shown in a
        // visible process editor; a Pre event waits 150 ms and a Post event waits nine times the
        // configured delay.
        if (event instanceof ElementExecutionEvent) {
          ElementExecutionEvent execEvent = (ElementExecutionEvent) event;
          if (this.isElementVisible(execEvent)) {
            if (event instanceof PostElementExecutionEvent) {
              this.delay();
            }
            if (event instanceof PreElementExecutionEvent) {
              this.delayBeforeAnimation();
            }
          }
        }
      }
    }

    private void delayBeforeAnimation() {
      delay(150);
    }

    private void delay() {
      // For example, a configured animation delay of 50 gives a 450 ms sleep after each visible
      // element.
      delay(9 * this.getAnimationDelay());
    }

    private int getAnimationDelay() {
      return EngineUISettings.Engine.getAnimationDelay();
    }

    private void delay(int timeInMillis) {
      try {
        // Blocks the thread that delivers the engine event, which is what holds execution back.
        Thread.sleep(timeInMillis);
      } catch (InterruptedException ex) {
        // Restores the interrupt flag instead of swallowing it, so the delivering thread can still
        // see it.
        Thread.currentThread().interrupt();
      }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
      // Any change in the engine settings reloads both cached values, whichever property changed.
      this.animationFollowMode = EngineUISettings.Engine.getAnimationFollowMode(getIvyProject());
      this.animationEnabled = EngineUISettings.Engine.isApplicationWideAnimationSimulationEnabled();
    }

    private void openEditorIfNeeded(BpmEngineEvent event) {
      if (event instanceof PreElementExecutionEvent) {
        PreElementExecutionEvent startedEvent = (PreElementExecutionEvent) event;
        OpenEditorRunnable openEditorRunnable = new OpenEditorRunnable(this.getIvyProject(),
                startedEvent.getProcessElement(),
                this.getAnimationFollowMode());
        // Runs the mode-dependent open through syncExec and then blocks until the opened editor,
        // if browser based, is ready; when no editor was opened the wait returns at once.
        openEditorRunnable.syncExec();
        openEditorRunnable.waitUntilReady();
      }
    }

    private boolean isElementVisible(ElementExecutionEvent execEvent) {
      // Reads the editor references through SwtRunnable.getSync; the filtering below runs on the
      // calling thread.
      IEditorReference[] editorsHolder = SwtRunnable.getSync(() -> {
        return EclipseUiUtil.getActiveWorkbenchPage().getEditorReferences();
      });
      // Visible means an open process editor whose part is currently shown on its page and whose
      // input file is the process of the executed element; the process is looked up again for each
      // candidate editor.
      return Arrays.stream(editorsHolder)
              .filter(ref -> "ch.veltavan.glsp.eclipse.editor".equals(ref.getId()))
              .filter(ref -> ref.getPage().isPartVisible(ref.getPart(false)))
              .anyMatch(ref -> EngineAnimationFollower.isProcessEditor(
                      EngineAnimationFollower.findProcess(this.getIvyProject(), execEvent.getProcessElement()),
                      ref));
    }

    private void start() {
      // Subscribes to engine events and to engine settings changes of this project; stop removes
      // both in reverse order.
      IBpmEngineManager.instance().getEventPublisher().addEventListener(this);
      EngineUISettings.SINGLETON.addPropertyChangeListener(getIvyProject(), this);
    }

    private void stop() {
      EngineUISettings.SINGLETON.removePropertyChangeListener(this);
      IBpmEngineManager.instance().getEventPublisher().removeEventListener(this);
    }

    private IProject getProject() {
      return IProcessModelVersionInternal.of(this.bpmEngine.getProcessModelVersion()).getEclipseProject();
    }

    private boolean mustAnimate() {
      // False when application-wide animation is off or the follow mode is NONE; with either,
      // events are ignored entirely.
      if (!this.isAnimationEnabled() || this.getAnimationFollowMode() == AnimationFollowMode.NONE) {
        return false;
      }
      return true;
    }

    private AnimationFollowMode getAnimationFollowMode() {
      if (this.animationFollowMode == null) {
        this.animationFollowMode = EngineUISettings.Engine.getAnimationFollowMode(this.getIvyProject());
      }
      return this.animationFollowMode;
    }

    private boolean isAnimationEnabled() {
      if (this.animationEnabled == null) {
        this.animationEnabled = EngineUISettings.Engine.isApplicationWideAnimationSimulationEnabled();
      }
      return this.animationEnabled;
    }

    private IIvyProject getIvyProject() {
      return IIvyProject.of(bpmEngine.getProcessModelVersion().project());
    }

    private IBpmEngine getBpmEngine() {
      return this.bpmEngine;
    }
  }

  private static class AnimationListenerList implements Iterable<IBpmEngineEventListener> {
    /**
     * Copy-on-write, so iterating works on a snapshot and listeners may be added or removed while
     * an iteration runs.
     */
    List<IBpmEngineEventListener> listeners = new CopyOnWriteArrayList<IBpmEngineEventListener>();

    public void add(IBpmEngineEventListener animationListener) {
      this.listeners.add(animationListener);
    }

    public void remove(IBpmEngineEventListener animationListener) {
      this.listeners.remove(animationListener);
    }

    public boolean isEmpty() {
      return this.listeners.isEmpty();
    }

    @Override
    public Iterator<IBpmEngineEventListener> iterator() {
      return this.listeners.iterator();
    }

  }

  /**
   * Use this method to start to follow the engine.
   */
  public void start() {
    // Only the workspace listener is handled here; engine listeners come and go through
    // bpmEngineStarted and bpmEngineStopped.
    ResourcesPlugin.getWorkspace().addResourceChangeListener(this.resourceListener);
  }

  /**
   * Use this method to stop the engine follower.
   */
  public void stop() {
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(this.resourceListener);
  }

  public synchronized void bpmEngineStarted(IBpmEngine bpmEngine) {
    API.checkParameterNotNull(bpmEngine, "bpmEngine");
    // Idempotent: a second call for an engine that already has a listener changes nothing.
    BpmEngineEventListener listener = this.bpmEngineListeners.get(bpmEngine);
    if (listener == null) {
      listener = new BpmEngineEventListener(bpmEngine);
      listener.start();
      this.bpmEngineListeners.put(bpmEngine, listener);
    }
  }

  public synchronized void bpmEngineStopped(IBpmEngine bpmEngine) {
    API.checkParameterNotNull(bpmEngine, "bpmEngine");
    BpmEngineEventListener listener = this.bpmEngineListeners.get(bpmEngine);
    // Stopping an engine that was never started, or whose project listener was already dropped,
    // does nothing.
    if (listener != null) {
      this.stopAndRemoveListener(listener);
    }
  }

  public synchronized void addAnimationListener(IBpmEngine bpmEngine, IBpmEngineEventListener animationListener) {
    API.checkParameterNotNull(bpmEngine, "bpmEngine");
    API.checkParameterNotNull(animationListener, "animationListener");

    AnimationListenerList listeners = this.animationListeners.get(bpmEngine);
    if (listeners == null) {
      listeners = new AnimationListenerList();
      this.animationListeners.put(bpmEngine, listeners);
    }
    listeners.add(animationListener);
  }

  public synchronized void removeAnimationListener(IBpmEngine bpmEngine, IBpmEngineEventListener animationListener) {
    API.checkParameterNotNull(bpmEngine, "bpmEngine");
    API.checkParameterNotNull(animationListener, "animationListener");

    AnimationListenerList listeners = this.animationListeners.get(bpmEngine);
    if (listeners != null) {
      listeners.remove(animationListener);
      // Drops the engine's entry once its last listener is gone, so no empty lists are kept.
      if (listeners.isEmpty()) {
        this.animationListeners.remove(bpmEngine);
      }
    }
  }

  private synchronized void stopAndRemoveListener(BpmEngineEventListener listener) {
    // Unsubscribes first, then forgets the engine; the lock is reentrant, so a call from the
    // resource listener's synchronized block does not block itself.
    listener.stop();
    this.bpmEngineListeners.remove(listener.getBpmEngine());
  }

  private static boolean isProcessEditor(IProcess process, IEditorReference editorRef) {
    // True only if the editor's input is a file and that file equals the process's storage
    // resource; other inputs and a failure to get the input give false.
    IResource processFile = process.getStorage().getResource();
    try {
      IEditorInput editorInput = editorRef.getEditorInput();
      if (!(editorInput instanceof FileEditorInput)) {
        return false;
      }
      return ((FileEditorInput) editorInput).getFile().equals(processFile);
    } catch (PartInitException ex) {
      return false;
    }
  }

  public static IProcess findProcess(IIvyProject ivyProject, IProcessElement processElement) {
    try {
      IProjectProcessManager startableElementManager = IProjectProcessManager.of(ivyProject.project());
      // Looks the process up by the GUID in the element's id; any failure is logged as a warning
      // and yields null.
      return startableElementManager.findProcess(processElement.getId().getProcessGuid(), false);
    } catch (Exception ex) {
      LOGGER.warn("could not retrieve process", ex);
      return null;
    }
  }

  private static class OpenEditorRunnable extends SwtRunnable {

    private final IProcessElement processElement;
    private final AnimationFollowMode animationFollowMode;
    private final IIvyProject ivyProject;
    private IEditorPart editor;

    public OpenEditorRunnable(IIvyProject ivyProject, IProcessElement processElement,
            AnimationFollowMode animationFollowMode) {
      this.ivyProject = ivyProject;
      this.processElement = processElement;
      this.animationFollowMode = animationFollowMode;
    }

    @Override
    public void run() {
      // FOLLOW_ALL_PROCESSES always opens and FOLLOW_ONLY_OPEN_PROCESSES only raises an editor
      // that is already open. The two filtered modes open only for a top-level normal process or a
      // non-dialog process, and NONE does nothing.
      switch (this.animationFollowMode) {
        case FOLLOW_ALL_PROCESSES:
          this.openEditor();
          break;
        case FOLLOW_ONLY_OPEN_PROCESSES:
          this.bringEditorToTop();
          break;
        case FOLLOW_ONLY_TOP_BUSINESS_PROCESSES:
          if (isTopLevelBusinessProcess()) {
            this.openEditor();
          }
          break;
        case DO_NOT_ENTER_DIALOG_PROCESSES:
          if (this.isNotUserDialog()) {
            this.openEditor();
          }
          break;
        case NONE:
          // Nothing to do.
          break;
      }
    }

    private boolean isNotUserDialog() {
      ProcessKind processKind = EngineAnimationFollower.findProcess(this.ivyProject, this.processElement).getKind();
      return !ProcessKind.getUserDialogKinds().contains(processKind);
    }

    private boolean isTopLevelBusinessProcess() {
      // A NORMAL process element still fails if it sits inside an embedded subprocess, detected by
      // its own process differing from its top-level process.
      if (EngineAnimationFollower.findProcess(this.ivyProject, this.processElement).getKind() != ProcessKind.NORMAL) {
        return false;
      }
      if (this.isProcessElementEmbedded()) {
        return false;
      }
      return true;
    }

    private boolean isProcessElementEmbedded() {
      return !this.processElement.getProcess().equals(this.processElement.getTopLevelProcess());
    }

    private void bringEditorToTop() {
      IProcess process = EngineAnimationFollower.findProcess(this.ivyProject, this.processElement);
      if (OpenEditorRunnable.isOpenInAnyEditor(process)) {
        this.openInEditor(process);
      }
    }

    public static boolean isOpenInAnyEditor(IProcess ivyProcess) {
      return Arrays.stream(EclipseUiUtil.getActiveWorkbenchPage().getEditorReferences())
              .filter(ref -> "ch.veltavan.glsp.eclipse.editor".equals(ref.getId()))
              .anyMatch(ref -> EngineAnimationFollower.isProcessEditor(ivyProcess, ref));
    }

    private void openEditor() {
      IProcess process = EngineAnimationFollower.findProcess(this.ivyProject, this.processElement);
      this.openInEditor(process);
    }

    private void openInEditor(IProcess process) {
      try {
        // Opens the file in the process editor or activates an editor already showing it; the part
        // is kept so waitUntilReady can wait on it.
        this.editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                (IFile) process.getResource(), "ch.veltavan.glsp.eclipse.editor");
      } catch (PartInitException ex) {
        LOGGER.error("Could not open process editor", ex);
      }
    }

    public void waitUntilReady() {
      // Does nothing when no editor was opened or it is not browser based.
      if (this.editor instanceof BrowserBasedEditor) {
        BrowserBasedEditor browser = (BrowserBasedEditor) this.editor;
        browser.waitUntilReady();
      }
    }

  }

}
