/*
 * Puts a plain text file into a temporary application directory and deploys a proxy IApplication
 * that points at this directory and has no process models; the deployment must not throw.
 */
package ch.veltavan.ivy.server.internal.app.system;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import ch.veltavan.ivy.application.IApplication;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A plain file in the system application's directory does not stop its deployment. */
class SystemApplicationManagerTest
{
  @Test
  void plainFileInAppDirIsSkipped(@TempDir Path appDir) throws Exception
  {
    Files.writeString(appDir.resolve("readme.txt"), "notes");
    // The dynamic proxy answers only getFileDirectory, with the temporary directory, and
    // getProcessModels, with an empty list; every other method returns null.
    IApplication app = (IApplication) Proxy.newProxyInstance(IApplication.class.getClassLoader(), new Class<?>[] {IApplication.class},
            (proxy, method, args) -> switch (method.getName()) {
              case "getFileDirectory" -> appDir.toString();
              case "getProcessModels" -> List.of();
              default -> null;
            });
    // The manager is built with all three constructor arguments null, and only deploy of the proxy
    // application is run.
    assertDoesNotThrow(() -> new SystemApplicationManager(null, null, null).deploy(app));
  }
}
