/*
 * Persists runtime environments as one directory per name under the configuration folder, and
 * reads the names back through EnvironmentsResolver for the application.
 */
package ch.veltavan.ivy.application.internal.env;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.env.EnvironmentsResolver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.apache.commons.io.FileUtils;

class EnvRuntimePersistenceEngine implements EnvRuntimePersistence {
  private final String appName;

  public EnvRuntimePersistenceEngine(String appName) {
    this.appName = appName;
  }

  @Override
  public Set<String> get() {
    return new EnvironmentsResolver().app(appName);
  }

  @Override
  public void add(String name) {
    var path = envPath(name);
    try {
      // Creating a directory that already exists is not an error, so adding the same name twice
      // leaves one directory.
      Files.createDirectories(path);
    } catch (IOException ex) {
      // IO failures are rethrown unchecked because the interface declares no checked exceptions.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void remove(String name) {
    var path = envPath(name);
    try {
      // Removing a name with no directory does nothing.
      if (Files.exists(path)) {
        FileUtils.deleteDirectory(path.toFile());
      }
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  private Path envPath(String name) {
    // The name gets an underscore prefix, so environment Test of app demo maps to
    // applications/demo/_Test.
    var path = Path.of("applications", appName, "_" + name);
    return IFileAccess.instance().getConfigFolder().resolve(path);
  }
}
