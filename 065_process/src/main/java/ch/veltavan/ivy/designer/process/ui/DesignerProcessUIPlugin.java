/*
 * Manages the process UI plug-in's life cycle. A static block fills one enum-keyed map with
 * rename, copy, delete and move refactoring runners. start registers that map, starts the engine
 * animation follower and registers process search results with the IDE plug-in. stop stops the
 * follower and unregisters the runners, in the reverse order of start. The constructor stores the
 * instance for getDefault, and the follower lives as long as this instance.
 */
package ch.veltavan.ivy.designer.process.ui;

import ch.veltavan.ivy.designer.cm.ui.ContentManagementUIPlugin;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.designer.process.ui.editor.search.simple.ProcessUiResult;
import ch.veltavan.ivy.designer.process.ui.internal.refactor.ProcessCopyRefactoringRunner;
import ch.veltavan.ivy.designer.process.ui.internal.refactor.ProcessDeleteRefactoringRunner;
import ch.veltavan.ivy.designer.process.ui.internal.refactor.ProcessMoveRefactoringRunner;
import ch.veltavan.ivy.designer.process.ui.internal.refactor.ProcessRenameRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringRunnerProvider;
import ch.veltavan.ivy.process.search.ProcessSearchableSystem;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DesignerProcessUIPlugin extends AbstractUIPlugin {

  /** The plug-in ID */
  public static final String ID = "ch.veltavan.ivy.designer.process.ui";
  /**
   * Keyed by operation; the same map instance is passed to both register and unregister, so stop
   * removes exactly what start added.
   */
  private static final Map<RefactoringOperation, IRefactoringRunner> refactoringRunners = new EnumMap<>(RefactoringOperation.class);

  // The shared instance
  private static DesignerProcessUIPlugin plugin;
  private final EngineAnimationFollower animationFollower = new EngineAnimationFollower();

  /**
   * The constructor
   */
  public DesignerProcessUIPlugin() {
    // getDefault returns null until the framework has constructed this plug-in.
    plugin = this;
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    DesignerIDEPlugin designerIDEPlugin = DesignerIDEPlugin.getDefault();

    RefactoringRunnerProvider.registerRefactoringRunners(refactoringRunners);
    // Only attaches the workspace listener; per-engine listeners are added later through
    // bpmEngineStarted.
    animationFollower.start();
    designerIDEPlugin.registerSearchResult(ProcessSearchableSystem.instance(), ProcessUiResult.class);

    ContentManagementUIPlugin.getDefault();
  }

  static {
    // Runs once at class load, so the map is already full when start first registers it.
    refactoringRunners.put(RefactoringOperation.RENAME, new ProcessRenameRefactoringRunner());
    refactoringRunners.put(RefactoringOperation.COPY, new ProcessCopyRefactoringRunner());
    refactoringRunners.put(RefactoringOperation.DELETE, new ProcessDeleteRefactoringRunner());
    refactoringRunners.put(RefactoringOperation.MOVE, new ProcessMoveRefactoringRunner());
  }

  @Override
  public void stop(BundleContext context) throws Exception {

    // Reverse order of start: the follower stops first, then the runners are unregistered, and the
    // superclass is stopped last.
    animationFollower.stop();

    RefactoringRunnerProvider.unregisterRefactoringRunners(refactoringRunners);

    super.stop(context);
  }

  /**
   * Returns the shared instance
   * 
   * @return the shared instance
   */
  public static DesignerProcessUIPlugin getDefault() {
    return plugin;
  }

  public EngineAnimationFollower getAnimationFollower() {
    return animationFollower;
  }
}
