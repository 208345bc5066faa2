/*
 * Singleton that listens on the injected event bus for case map runtime events and
 * stop-all-engines events. For a runtime event it reads the application-wide animation switch and
 * the project's follow mode. If animation applies, it finds or opens the matching case map editor
 * through a UI runnable and passes the event to it. A stop-all event clears the animation in every
 * open case map editor of the active page. start must be called before any event is handled, and
 * stop unsubscribes the same handler instance.
 */
package ch.veltavan.ivy.designer.casemap.ui.animation;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.bpm.engine.animation.AnimationFollowMode;
import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.restricted.IProjectCaseMapManager;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.restricted.event.CaseMapRuntimeEvent;
import ch.veltavan.ivy.designer.casemap.ui.editor.CaseMapEditor;
import ch.veltavan.ivy.designer.engine.ui.actions.StopEngineAction;
import ch.veltavan.ivy.designer.preferences.EngineUISettings;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.engio.mbassy.listener.Handler;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

@Singleton
public class CaseMapAnimationFollower
{

  private final static Logger LOGGER = Logger.getClassLogger(CaseMapAnimationFollower.class);
  /**
   * A single handler instance is kept so that unsubscribe in stop removes exactly what start
   * subscribed.
   */
  private final CaseMapAnimationEventHandler eventHandler = new CaseMapAnimationEventHandler();

  /**
   * Field injection, so start and stop only work on an instance obtained from the injector, as the
   * plugin activator does.
   */
  @Inject
  private IEventBus eventBus;

  public void start()
  {
    eventBus.subscribe(eventHandler);
  }

  public void stop()
  {
    eventBus.unsubscribe(eventHandler);
  }

  @SuppressWarnings("unused")
  private class CaseMapAnimationEventHandler
  {
    /**
     * Overwritten on every check, so these hold the values read most recently, not a cached
     * setting.
     */
    public AnimationFollowMode animationFollowMode;
    public Boolean animationEnabled;

    /**
     * MBassador dispatches every CaseMapRuntimeEvent posted on the bus to this method.
     */
    @Handler
    public void onCaseMapEvent(CaseMapRuntimeEvent event)
    {
      if (!mustAnimate(event.getCaseMap()))
      {
        return;
      }
      // Null when the follow mode only follows open editors and none shows this case map, or when
      // opening failed; the event is then dropped.
      CaseMapEditor caseMapEditor = openEditorIfNeeded(event.getCaseMap());
      if (caseMapEditor != null)
      {
        caseMapEditor.handle(event);
      }

    }

    @Handler
    public void onStopAllEngines(StopEngineAction.StopAllEnginesUIActionEvent event)
    {
      clearAllAnimations();
    }

    private CaseMapEditor openEditorIfNeeded(ICaseMap caseMap)
    {
      // The follow mode is read again here, so a setting changed since mustAnimate is picked up.
      OpenEditorRunnable openEditorRunnable = new OpenEditorRunnable(getIvyProject(caseMap), caseMap, getAnimationFollowMode(caseMap));
      // The editor is read only after syncExec returns, so the value set inside run is visible
      // here.
      openEditorRunnable.syncExec();
      return openEditorRunnable.getCaseMapEditor();
    }

    private boolean mustAnimate(ICaseMap caseMap)
    {
      // Both must hold: animation enabled application-wide and a project follow mode other than
      // NONE.
      if (isAnimationEnabled() && (getAnimationFollowMode(caseMap) != AnimationFollowMode.NONE))
      {
        return true;
      }

      return false;
    }

    private AnimationFollowMode getAnimationFollowMode(ICaseMap caseMap)
    {
      animationFollowMode = EngineUISettings.Engine.getAnimationFollowMode(getIvyProject(caseMap));
      return animationFollowMode;
    }

    private boolean isAnimationEnabled()
    {
      animationEnabled = EngineUISettings.Engine.isApplicationWideAnimationSimulationEnabled();
      return animationEnabled;
    }

    private IIvyProject getIvyProject(ICaseMap caseMap)
    {
      // The project is resolved from the runtime case map's process model version.
      return IIvyProject.of(caseMap.getProcessModelVersion().project());
    }

  }

  private class OpenEditorRunnable extends SwtRunnable
  {

    private final AnimationFollowMode animationFollowMode;
    private final IIvyProject ivyProject;
    private final ICaseMap caseMap;
    private CaseMapEditor caseMapEditor;

    public OpenEditorRunnable(IIvyProject ivyProject, ICaseMap caseMap, AnimationFollowMode animationFollowMode)
    {
      this.ivyProject = ivyProject;
      this.caseMap = caseMap;
      this.animationFollowMode = animationFollowMode;
    }

    @Override
    public void run()
    {
      // FOLLOW_ONLY_OPEN_PROCESSES only activates an editor already showing this case map; the
      // four modes below open it even if closed; any other mode leaves caseMapEditor null.
      switch (animationFollowMode)
      {
        case FOLLOW_ONLY_OPEN_PROCESSES:
          // isAlreadyOpen sets caseMapEditor to the match as a side effect, which showEditor then
          // replaces with the editor IDE.openEditor returns.
          if (isAlreadyOpen())
          {
            showEditor();
          }
          break;
        case FOLLOW_ALL_PROCESSES:
        case FOLLOW_ONLY_TOP_PROCESSES:
        case FOLLOW_ONLY_TOP_BUSINESS_PROCESSES:
        case DO_NOT_ENTER_DIALOG_PROCESSES:
          showEditor();
          break;
        default:
          break;
      }
    }

    public CaseMapEditor getCaseMapEditor()
    {
      return caseMapEditor;
    }

    private void showEditor()
    {
      try
      {
        // Maps the runtime case map to its configuration counterpart by filename; Optional.get
        // throws if the project has none, which the catch below handles.
        ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap iCaseMap = IProjectCaseMapManager
                .of(ivyProject.project()).get(caseMap.getFilename()).get();
        // IDE.openEditor activates an editor already open on this file, or opens a new one, in the
        // active page.
        caseMapEditor = (CaseMapEditor) IDE.openEditor(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                (IFile) iCaseMap.getResource(),
                CaseMapEditor.ID);
      }
      catch (Exception ex)
      {
        // Any failure is only logged; caseMapEditor keeps its earlier value, possibly null.
        LOGGER.error("Could not open Case Map editor", ex);
      }
    }

    private boolean isAlreadyOpen()
    {
      final List<CaseMapEditor> openCaseMapEditors = getOpenCaseMapEditors();
      for (CaseMapEditor editor : openCaseMapEditors)
      {
        CaseMapFilename caseMapName = editor.getDataModel().getFilename();
        // Matched by filename equality; the first matching editor wins.
        if (caseMap.getFilename().equals(caseMapName))
        {
          caseMapEditor = editor;
          return true;
        }
      }
      return false;
    }
  }

  private void clearAllAnimations()
  {
    getOpenCaseMapEditors().stream().forEach(CaseMapEditor::clearAnimation);
  }

  private List<CaseMapEditor> getOpenCaseMapEditors()
  {
    // Only the active page of the active window is searched; getEditor(false) does not restore
    // editors and yields null for them, which isInstance filters out.
    final IEditorReference[] editorsHolder = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
    return (Arrays.stream(editorsHolder).map(ed -> ed.getEditor(false))).filter(CaseMapEditor.class::isInstance)
            .map(ed -> (CaseMapEditor) ed).collect(Collectors.toList());
  }
}
