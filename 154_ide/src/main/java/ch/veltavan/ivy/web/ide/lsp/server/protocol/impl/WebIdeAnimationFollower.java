/*
 * Slows process execution so a web IDE client can follow it. One engine-wide listener passes every
 * engine event to each started follower. When animation is on, a follower blocks the delivering
 * thread around each element execution. Before an element it asks its client to open the element's
 * process editor, then sleeps 150 ms; after the element it asks again, then sleeps nine times the
 * configured speed. Only elements from applications of the follower's security context are
 * animated. start must run before events matter, and stop detaches the follower.
 */
package ch.veltavan.ivy.web.ide.lsp.server.protocol.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.PostElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.web.ide.lsp.server.protocol.WebIdeClient;
import ch.veltavan.ivy.web.ide.manager.WorkspaceManager;
import ch.veltavan.ivy.web.ide.rest.process.ProcessBean;
import ch.veltavan.ivy.web.ide.workspace.AnimationSettings;
import ch.veltavan.ivy.web.ide.workspace.WorkspaceSettings;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class WebIdeAnimationFollower {

  private final BpmEventListener bpmEventListener;
  /**
   * Null before start and after stop; no client means no editor is opened and no delay happens.
   */
  private WebIdeClient webIdeClient;
  private ISecurityContext securityContext;
  /**
   * A default until start replaces it with the workspace's settings, so a setSettings call before
   * start is overwritten.
   */
  private WorkspaceSettings wsSettings = new WorkspaceSettings();

  public WebIdeAnimationFollower() {
    bpmEventListener = resolveBpmEventListener();
  }

  void start(WebIdeClient client, ISecurityContext context) {
    webIdeClient = client;
    securityContext = context;
    // With no workspace for the context, orElseThrow throws NoSuchElementException here, and the
    // follower is never registered for events.
    wsSettings = WorkspaceManager.instance().findWorkspace(context).orElseThrow().settings();
    bpmEventListener.addBpmExecutionListener(this);
  }

  void stop() {
    webIdeClient = null;
    bpmEventListener.removeBpmExecutionListener(this);
  }

  public void setSettings(AnimationSettings animationSettings) {
    wsSettings.animationSettings(animationSettings);
  }

  public void eventOccured(BpmEngineEvent event) {
    if (!mustAnimate()) {
      return;
    }
    // Post events pause after the element ran and pre events before it; both first require the
    // client to open the editor.
    if (event instanceof ElementExecutionEvent) {
      if (event instanceof PostElementExecutionEvent postEvent) {
        delay(postEvent);
      }
      if (event instanceof PreElementExecutionEvent preEvent) {
        delayBeforeAnimation(preEvent);
      }
    }
  }

  private void delayBeforeAnimation(PreElementExecutionEvent event) {
    var animate = shouldAnimateEditor(event);
    if (!animate) {
      return;
    }
    delay(150);
  }

  private void delay(PostElementExecutionEvent event) {
    var animate = shouldAnimateEditor(event);
    if (!animate) {
      return;
    }
    // With a speed of 50, the pause after each element is 9 × 50 = 450 ms.
    delay(9 * getAnimationDelay());
  }

  private int getAnimationDelay() {
    return wsSettings.animationSettings().speed();
  }

  private void delay(int timeInMillis) {
    try {
      Thread.sleep(timeInMillis);
    } catch (InterruptedException ex) {
      // Restores the interrupt flag so the thread still sees the interruption; the pause simply
      // ends early.
      Thread.currentThread().interrupt();
    }
  }

  private boolean mustAnimate() {
    return wsSettings.animationSettings().animate();
  }

  @SuppressWarnings("restriction")
  private boolean shouldAnimateEditor(ElementExecutionEvent event) {
    var element = event.getProcessElement();
    // Read once into a local so a stop during this call cannot turn the reference null between the
    // check and its use.
    var client = webIdeClient;
    if (client == null) {
      return false;
    }
    try {
      var pmv = findPmv(element);
      // Null means the element belongs to another security context, so it is not animated.
      if (pmv == null) {
        return false;
      }
      var processProject = IProjectProcessManager.of(pmv.project());
      var process = processProject.findProcess(element.getId().getProcessGuid(), false);
      var editor = ProcessBean.of(process, pmv);
      // Blocks up to 10 seconds for the client's reply; a timeout or failure skips the
      // animation.
      return client.openProcessEditor(editor).get(10, TimeUnit.SECONDS);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      return false;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * Looks up the version by the execution model's id and returns it only if its application's
   * security context equals the one given at start, otherwise null.
   */
  public IProcessModelVersion findPmv(IProcessElement processElement) {
    var pmvId = processElement.getProcess().getExecutionModel().getId();
    var manager = IApplicationConfigurationManager.instance();
    var pmv = manager.getProcessModelVersion(pmvId);
    if (pmv.getApplication().getSecurityContext().equals(securityContext)) {
      return pmv;
    }
    return null;
  }

  private static BpmEventListener resolveBpmEventListener() {
    return BpmEventListener.listeningInstance();
  }

  /**
   * Attached to the engine's event publisher on the first lookup and never detached in this code;
   * followers join and leave its set.
   */
  private static class BpmEventListener implements IBpmEngineEventListener {

    private static BpmEventListener listeningInstance;

    /**
     * A concurrent set, so followers can start or stop while an event is being passed on.
     */
    private final Set<WebIdeAnimationFollower> listeners = ConcurrentHashMap.newKeySet();

    public static BpmEventListener listeningInstance() {
      if (listeningInstance == null) {
        listeningInstance = new BpmEventListener();
        IBpmEngineManager.instance().getEventPublisher().addEventListener(listeningInstance);
      }
      return listeningInstance;
    }

    public void addBpmExecutionListener(WebIdeAnimationFollower listener) {
      listeners.add(listener);
    }

    public void removeBpmExecutionListener(WebIdeAnimationFollower listener) {
      listeners.remove(listener);
    }

    @Override
    public void eventOccured(BpmEngineEvent event) {
      // Followers run one after another on this thread, so with two animating followers their
      // delays add up.
      listeners.forEach(l -> l.eventOccured(event));
    }
  }

}
