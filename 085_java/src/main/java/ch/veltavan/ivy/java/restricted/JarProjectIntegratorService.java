/*
 * Writes a temporary jar into the target project at `jarPath` and adds the copy to the project's
 * class path. Whether this succeeds or fails, the temporary jar is then deleted. `monitor` is used
 * only to show the task name.
 */
package ch.veltavan.ivy.java.restricted;

import ch.veltavan.ivy.java.restricted.classpath.ClasspathService;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IProgressMonitor;

public final class JarProjectIntegratorService
{
  private final Path tmpClientJar;
  private final Project target;
  public final FilePath jarPath;

  public JarProjectIntegratorService(Path tmpClientJar, Project target, FilePath jarPath)
  {
    this.tmpClientJar = tmpClientJar;
    this.target = target;
    this.jarPath = jarPath;
  }

  public void integrate(IProgressMonitor monitor)
  {
    try
    {
      monitor.setTaskName("Copy jar to " + jarPath);
      FileResource clientJar = copyToWorkspace();

      ClasspathService classpath = new ClasspathService(target);
      classpath.addJar(clientJar);
    }
    catch (Exception ex)
    {
      // Any failure in copying or adding to the class path is rethrown unchecked.
      throw new RuntimeException("Failed to integrate", ex);
    }
    finally
    {
      try
      {
        // Runs on both success and failure; if the delete throws, that exception replaces any
        // earlier one.
        Files.delete(tmpClientJar);
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }
  }

  private FileResource copyToWorkspace() throws Exception
  {
    // `jarPath` is resolved from the project's file-system root.
    var clientJar = target.fs().root().file(jarPath);
    try (var in = Files.newInputStream(tmpClientJar))
    {
      clientJar.write().inputStream(in);
    }
    return clientJar;
  }
}
