/*
 * Starts its own engine and deploys the hello project with its content management system
 * redirected to a writable temporary folder, then starts the configuration manager and records its
 * modification events. Deleting the content object behind the Boolean short format must produce
 * exactly one DELETED event naming that class and configuration.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.exec.internal.ContentManagementManagerImpl;
import ch.veltavan.ivy.config.ConfigurationEvent;
import ch.veltavan.ivy.config.IConfigurationManager;
import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.DeploymentRunner;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project configurations that rich dialogs read (formats, widget styles) are told about changes of the project's
 * content management system.
 */
@SuppressWarnings("removal")
class ProjectConfigurationEventTest
{
  @Test
  void deletedConfigurationIsReported(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      Path project = Path.of(ProjectConfigurationEventTest.class.getResource("/projects/hello").toURI());
      // the project's content in a folder of its own that can be written, not in the deployed archive
      Files.writeString(tmp.resolve("cms_en.yaml"), "BooleanFormat:\n  Short: yes\n");
      ((ContentManagementManagerImpl) ContentManagementManager.instance()).projectCmsFactory(model -> NioFileSystemProvider.create(tmp).root());
      Sudo.run(() -> DeploymentRunner.create().deploy(Deployable.create().appName("projectconfig").fileToDeploy(project).toDeployable()));
      var pmv = IApplicationRepository.of(ISecurityContextRepository.instance().getDefault()).findByName("projectconfig").orElseThrow()
              .findProcessModel("hello").getReleasedProcessModelVersion();
      var cms = (IContentManagementSystem) ContentManagementManager.instance().cms(pmv);

      // The listener is added after start() and before the delete, and the Boolean configuration
      // class is read once first, so the configuration exists when its content is removed.
      IConfigurationManager configs = DiCore.getGlobalInjector().getInstance(IConfigurationManager.class);
      configs.start();
      // A list that may be added to from another thread.
      List<ConfigurationEvent> events = new CopyOnWriteArrayList<>();
      configs.addModificationListener(events::add);
      assertNotNull(configs.getProjectConfigurationManager(pmv.getEclipseProject()).getConfigurationClass("java.lang.Boolean"));

      Sudo.run(() -> cms.getContentObject("/BooleanFormat/Short").delete());

      // Checked right after the delete with no waiting, so the event must arrive before delete()
      // returns; the events are printed on a mismatch.
      assertEquals(1, events.size(), events.toString());
      assertEquals("java.lang.Boolean", events.get(0).getModifiedObject().getClassName());
      assertEquals("Short", events.get(0).getModifiedObject().getConfigName());
      assertEquals(ModificationKind.DELETED, events.get(0).getModificationKind());
      configs.stop();
    }
    finally
    {
      launcher.stop();
    }
  }
}
