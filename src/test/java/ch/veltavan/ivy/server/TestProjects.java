package ch.veltavan.ivy.server;

import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.DeploymentRunner;
import ch.veltavan.ivy.security.exec.Sudo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Deploys a test project of src/test/resources/projects into the running engine, zipped into an application of its name or the given one. */
public final class TestProjects
{
  private TestProjects()
  {
  }

  static void deploy(String project, Path tmp) throws Exception
  {
    deploy(project, project, tmp);
  }

  static void deploy(String project, String app, Path tmp) throws Exception
  {
    Path zip = zip(project, tmp.resolve(app + ".zip"));
    Sudo.run(() -> DeploymentRunner.create().deploy(Deployable.create().appName(app).fileToDeploy(zip).toDeployable()));
  }

  /** Zips a test project with its files at the root of the zip. */
  public static Path zip(String project, Path zip) throws Exception
  {
    Path dir = Path.of(TestProjects.class.getResource("/projects/" + project).toURI());
    List<Path> files;
    try (var walk = Files.walk(dir))
    {
      files = walk.filter(Files::isRegularFile).toList();
    }
    try (var out = new ZipOutputStream(Files.newOutputStream(zip)))
    {
      for (Path file : files)
      {
        out.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
        Files.copy(file, out);
        out.closeEntry();
      }
    }
    return zip;
  }
}
