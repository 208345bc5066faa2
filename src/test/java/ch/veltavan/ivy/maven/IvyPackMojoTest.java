package ch.veltavan.ivy.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.codehaus.plexus.util.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the goal pack of the Maven plug-in (102_maven) in Maven on a tiny ivy project. The plug-in
 * comes from a scratch local repository: its descriptor and mojo classes from the built classes,
 * and the one library that Maven asks of every plug-in (plexus-utils).
 */
class IvyPackMojoTest
{
  @Test
  void packWritesTheProjectIntoTheIar(@TempDir Path tmp) throws Exception
  {
    Path classes = Path.of(IvyPackMojo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    Path repo = tmp.resolve("repo");
    Path plugin = repo.resolve("ch/veltavan/veltavan-platform/1.0.0-SNAPSHOT/veltavan-platform-1.0.0-SNAPSHOT");
    Files.createDirectories(plugin.getParent());
    try (OutputStream out = Files.newOutputStream(Path.of(plugin + ".jar")); ZipOutputStream jar = new ZipOutputStream(out))
    {
      for (String dir : List.of("META-INF/maven", "META-INF/plexus", "ch/veltavan/ivy/maven"))
      {
        try (Stream<Path> files = Files.walk(classes.resolve(dir)))
        {
          for (Path file : files.filter(Files::isRegularFile).toList())
          {
            jar.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace('\\', '/')));
            Files.copy(file, jar);
          }
        }
      }
    }
    Files.writeString(Path.of(plugin + ".pom"), pom("ch.veltavan", "veltavan-platform", "1.0.0-SNAPSHOT",
            "<dependencies><dependency><groupId>org.codehaus.plexus</groupId><artifactId>plexus-utils</artifactId>"
                    + "<version>3.5.1</version></dependency></dependencies>"));
    Path utils = repo.resolve("org/codehaus/plexus/plexus-utils/3.5.1/plexus-utils-3.5.1");
    Files.createDirectories(utils.getParent());
    Files.copy(Path.of(StringUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()), Path.of(utils + ".jar"));
    Files.writeString(Path.of(utils + ".pom"), pom("org.codehaus.plexus", "plexus-utils", "3.5.1", ""));

    Path project = tmp.resolve("demo");
    Path source = Path.of(getClass().getResource("/maven/demo/pom.xml").toURI()).getParent();
    try (Stream<Path> files = Files.walk(source))
    {
      for (Path file : files.filter(Files::isRegularFile).toList())
      {
        Path copy = project.resolve(source.relativize(file).toString());
        Files.createDirectories(copy.getParent());
        Files.copy(file, copy);
      }
    }

    InvocationRequest request = new DefaultInvocationRequest()
            .setPomFile(project.resolve("pom.xml").toFile())
            .setGoals(List.of("ivy:pack"))
            .setLocalRepositoryDirectory(repo.toFile())
            .setJavaHome(new File(System.getProperty("java.home")))
            .setOffline(true)
            .setBatchMode(true);
    StringBuilder log = new StringBuilder();
    request.setOutputHandler(line -> log.append(line).append('\n'));
    assertEquals(0, new DefaultInvoker().execute(request).getExitCode(), log.toString());

    try (ZipFile iar = new ZipFile(project.resolve("target/demo.iar").toFile()))
    {
      assertTrue(iar.getEntry("pom.xml") != null, log.toString());
      assertTrue(iar.getEntry("dataclasses/demo/Person.d.json") != null, log.toString());
    }
  }

  private static String pom(String groupId, String artifactId, String version, String dependencies)
  {
    return "<project><modelVersion>4.0.0</modelVersion><groupId>" + groupId + "</groupId><artifactId>" + artifactId
            + "</artifactId><version>" + version + "</version>" + dependencies + "</project>";
  }
}
