/*
 * Starts a headless engine, deploys one test project into its own application and finds that
 * application's process model version as administrator through Sudo. It then wraps the version
 * with IIvyProject.of and checks that every engine manager reached through the wrapper answers for
 * this same project: class loader, IvyScript classes, script engine, workflow version and content.
 * The launcher is stopped in finally, so a failed assertion leaves no engine running.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.security.exec.Sudo;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IvyProjectTest
{
  @Test
  void reachesTheEngineManagersOfADeployedProject(@TempDir Path tmp) throws Exception
  {
    // Set before the launcher is created, so the property is in place when the engine starts.
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      TestProjects.deploy("hello", "iivy", tmp);
      // findAny is enough because only one project was deployed into this application; each
      // orElseThrow fails the test at once if the application or its version is absent.
      IProcessModelVersion pmv = Sudo.get(() -> IApplicationRepository.instance().findByName("iivy").orElseThrow()
              .getProcessModelVersions().findAny().orElseThrow());
      IIvyProject ivyProject = IIvyProject.of(pmv);

      // the project's own class, through its class loader and through the IvyScript class repository
      assertEquals("hello.Data", ivyProject.getProjectClassLoader().loadClass("hello.Data").getName());
      assertEquals("hello.Data", ivyProject.getIvyScriptClassRepository().getIvyClassForName("hello.Data").getName());
      assertNotNull(ivyProject.getIvyScriptEngine());
      assertEquals(pmv.getId(), ivyProject.getWorkflowProcessModelVersion().getId());
      assertNotNull(ivyProject.getContentManagementSystem().root());
    }
    finally
    {
      launcher.stop();
    }
  }
}
