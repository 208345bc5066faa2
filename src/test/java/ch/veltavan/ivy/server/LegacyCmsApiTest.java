/*
 * Zips the hello test project together with two language files of labels and deploys the zip as an
 * application through DeploymentRunner under Sudo. It then takes the released version of the hello
 * process model and reads its content through the older IContentManagementSystem calls. The engine
 * is stopped in finally.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.DeploymentRunner;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The older content management calls (findContentObject, findContentObjectValue, ...) on a deployed project's content.
 */
@SuppressWarnings("removal")
class LegacyCmsApiTest
{
  @Test
  void olderCallsReadTheProjectsContent(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      // toURI and Files.walk need the resource as a directory on the file system, not inside a
      // jar.
      Path project = Path.of(LegacyCmsApiTest.class.getResource("/projects/hello").toURI());
      Path zip = tmp.resolve("legacycms.zip");
      try (var out = new ZipOutputStream(Files.newOutputStream(zip)); var walk = Files.walk(project))
      {
        for (Path file : walk.filter(Files::isRegularFile).toList())
        {
          // Entry names are relative to the project root; backslashes become the zip separator
          // "/".
          out.putNextEntry(new ZipEntry(project.relativize(file).toString().replace('\\', '/')));
          Files.copy(file, out);
        }
        // The same key gets a different value per language, so a lookup shows which language
        // answered.
        out.putNextEntry(new ZipEntry("cms/cms_en.yaml"));
        out.write("Labels:\n  Hello: Hello\n".getBytes());
        out.putNextEntry(new ZipEntry("cms/cms_de.yaml"));
        out.write("Labels:\n  Hello: Hallo\n".getBytes());
      }
      Sudo.run(() -> DeploymentRunner.create().deploy(Deployable.create().appName("legacycms").fileToDeploy(zip).toDeployable()));
      var pmv = IApplicationRepository.of(ISecurityContextRepository.instance().getDefault()).findByName("legacycms").orElseThrow()
              .findProcessModel("hello").getReleasedProcessModelVersion();
      // The cast gives access to the older interface under test.
      var cms = (IContentManagementSystem) ContentManagementManager.instance().cms(pmv);

      assertEquals("Hallo", cms.findContentObjectValue("/Labels/Hello", Locale.GERMAN).getContentAsString());
      assertEquals("Hello", cms.getContentObject("/Labels").getChild("Hello").getValues().stream()
              .filter(value -> value.getLanguage().equals(Locale.ENGLISH)).findFirst().orElseThrow().getContentAsString());
      // An unknown path yields null, not an exception.
      assertNull(cms.findContentObject("/Labels/Bye"));
      // containsAll lets further languages of the project pass as well.
      assertTrue(cms.getSupportedLanguages().containsAll(List.of(Locale.GERMAN, Locale.ENGLISH)), cms.getSupportedLanguages().toString());
      assertEquals(pmv.getId(), cms.getProcessModelVersion().getId());
    }
    finally
    {
      launcher.stop();
    }
  }
}
