/*
 * Eclipse UI plugin activator for the case map designer. On start it creates and starts the
 * animation follower from the global injector on a background thread, and stores it in a second
 * asynchronous step. It then registers the case map delete, copy, rename and move refactoring
 * runners. On stop it stops the follower, unregisters the same runner map and shuts the bundle
 * down.
 */
package ch.veltavan.ivy.designer.casemap;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.designer.casemap.ui.animation.CaseMapAnimationFollower;
import ch.veltavan.ivy.designer.casemap.ui.refactor.CaseMapCopyRefactoringRunner;
import ch.veltavan.ivy.designer.casemap.ui.refactor.CaseMapDeleteRefactoringRunner;
import ch.veltavan.ivy.designer.casemap.ui.refactor.CaseMapMoveRefactoringRunner;
import ch.veltavan.ivy.designer.casemap.ui.refactor.CaseMapRenameRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringRunnerProvider;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CaseMapUIPlugin extends AbstractUIPlugin
{
  public static final String PLUGIN_ID = "ch.veltavan.ivy.designer.casemap";

  /**
   * Static, so the same map instance is passed to register and unregister; EnumMap keeps one
   * runner per operation.
   */
  private static final Map<RefactoringOperation, IRefactoringRunner> refactoringRunners = new EnumMap<>(RefactoringOperation.class);
  static
  {
    refactoringRunners.put(RefactoringOperation.DELETE, new CaseMapDeleteRefactoringRunner());
    refactoringRunners.put(RefactoringOperation.COPY, new CaseMapCopyRefactoringRunner());
    refactoringRunners.put(RefactoringOperation.RENAME, new CaseMapRenameRefactoringRunner());
    refactoringRunners.put(RefactoringOperation.MOVE, new CaseMapMoveRefactoringRunner());
  }

  private static CaseMapAnimationFollower animationFollower;

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    // supplyAsync runs on the common pool, so start returns without waiting for the injector
    // lookup; registration below may happen before the follower is stored.
    CompletableFuture.supplyAsync(() -> {
      CaseMapAnimationFollower follower = DiCore.getGlobalInjector().getInstance(CaseMapAnimationFollower.class);
      follower.start();
      return follower;
    })
    .thenApplyAsync(follower -> {
      animationFollower = follower;
      return follower;
    });
    RefactoringRunnerProvider.registerRefactoringRunners(refactoringRunners);
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    // Reverse of start: the follower is stopped and runners removed before the superclass releases
    // the bundle.
    animationFollower.stop();
    RefactoringRunnerProvider.unregisterRefactoringRunners(refactoringRunners);
    super.stop(context);
  }

  public static ImageDescriptor getImageDescriptor(String path)
  {
    // Looks up the image in this bundle by path and yields null instead of an empty Optional when
    // nothing is found.
    return ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, path).orElse(null);
  }
}
