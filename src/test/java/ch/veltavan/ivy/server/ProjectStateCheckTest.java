/*
 * Deploys hello as the application statecheck on a fresh engine, unregisters every
 * ProjectStateEvaluator extension, and expects the state check of the deployed version to report
 * version -1.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.internal.ProcessModelVersion;
import ch.veltavan.ivy.application.internal.pmv.ProjectStateCheck;
import ch.veltavan.ivy.application.internal.pmv.ProjectStateEvaluator;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.security.exec.Sudo;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectStateCheckTest
{
  @Test
  void versionIsUnknownWithoutEvaluator(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    var manager = IIvyExtensionPointManager.instance();
    // Captured before the try, so the finally block can register the same evaluators again and
    // leave the extension manager as it was for later code in the same JVM.
    var evaluators = manager.getExtensions(ProjectStateEvaluator.class);
    try
    {
      TestProjects.deploy("hello", "statecheck", tmp);
      var pmv = (ProcessModelVersion) Sudo.get(() -> IApplicationRepository.instance().findByName("statecheck").orElseThrow()
              .getProcessModelVersions().findAny().orElseThrow());
      // Removed only after deployment, so deployment itself still runs with the evaluators.
      evaluators.forEach(evaluator -> manager.removeExtension(ProjectStateEvaluator.class, evaluator));
      assertEquals(-1, new ProjectStateCheck(null, pmv).version());
    }
    finally
    {
      evaluators.forEach(evaluator -> manager.addExtension(ProjectStateEvaluator.class, evaluator));
      launcher.stop();
    }
  }
}
