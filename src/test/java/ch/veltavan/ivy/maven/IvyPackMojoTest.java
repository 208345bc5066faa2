/*
 * Each test builds a scratch local Maven repository, copies a demo project from the test resources
 * and runs one ivy goal through the Maven Invoker, offline and in batch mode. It then inspects the
 * files that goal produced. run packs the plug-in jar from folders of the compiled classes and
 * installs the jar holding each class named in LIBRARIES. It writes a plug-in POM that depends on
 * all of them and fails with Maven's captured output if the exit code is not 0. The same output is
 * returned as the message for later assertions, so every failure shows what Maven printed.
 */
package ch.veltavan.ivy.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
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
 * Runs goals of the Maven plug-in (102_maven) in Maven on a tiny ivy project. The plug-in comes from a scratch local
 * repository: its descriptor, mojo classes and the Sonatype Aether classes that the build puts into the platform's jar
 * from the built classes, and the libraries that its goals reach from the test's class path (plexus-utils under its own
 * name, which Maven asks of every plug-in; the others under scratch names).
 */
class IvyPackMojoTest
{
  /**
   * Eleven class names; run installs the jar that loaded each one as scratch:libN:1, where N is
   * its position, so Compiler becomes lib0 and WagonProvider lib10.
   */
  private static final List<String> LIBRARIES = List.of("org.codehaus.plexus.compiler.Compiler",
          "org.codehaus.plexus.compiler.javac.JavacCompiler", "com.jcabi.aether.Aether", "org.aspectj.lang.Signature",
          "com.jcabi.aspects.aj.MethodValidator", "javax.validation.ConstraintViolation", "com.jcabi.log.Logger",
          "org.sonatype.aether.util.graph.FilteringDependencyVisitor", "org.sonatype.aether.connector.file.FileRepositoryConnectorFactory",
          "org.sonatype.aether.connector.async.AsyncRepositoryConnectorFactory", "org.sonatype.aether.connector.wagon.WagonProvider");

  @Test
  void packWritesTheProjectIntoTheIar(@TempDir Path tmp) throws Exception
  {
    // run copies the demo into this folder before Maven runs, so the iar appears under its target
    // folder.
    Path project = tmp.resolve("demo");
    String log = run(tmp, project, "ivy:pack", new Properties());

    try (ZipFile iar = new ZipFile(project.resolve("target/demo.iar").toFile()))
    {
      // The log is the failure message, so a missing entry shows Maven's output.
      assertTrue(iar.getEntry("pom.xml") != null, log);
      assertTrue(iar.getEntry("dataclasses/demo/Person.d.json") != null, log);
    }
  }

  @Test
  void compileCompilesTheSourcesAgainstTheEngine(@TempDir Path tmp) throws Exception
  {
    Path engine = tmp.resolve("engine");
    Files.createDirectories(engine.resolve("lib/shared"));
    Files.createDirectories(engine.resolve("lib/ivy"));
    Files.createSymbolicLink(engine.resolve("lib/ivy/classes"), classes());
    Path project = tmp.resolve("demo");
    // These empty source folders exist before run copies the demo; the copy still works because
    // createDirectories accepts existing folders.
    Files.createDirectories(project.resolve("src_dataClasses"));
    Files.createDirectories(project.resolve("src_rd"));
    Properties properties = new Properties();
    properties.setProperty("ivy-server-path", engine.toString());
    String log = run(tmp, project, "ivy:compile", properties);

    // ISO-8859-1 maps every byte to one char, so the class file's constant pool can be searched as
    // text; finding the Date class name shows Greeting was compiled against the engine's classes.
    String greeting = new String(Files.readAllBytes(project.resolve("classes/demo/Greeting.class")), StandardCharsets.ISO_8859_1);
    assertTrue(greeting.contains("ch/veltavan/ivy/scripting/objects/Date"), log);
  }

  private String run(Path tmp, Path project, String goal, Properties properties) throws Exception
  {
    Path classes = classes();
    Path repo = tmp.resolve("repo");
    // Maven's layout of group path, artifact, version and artifact-version; ".jar" and ".pom" are
    // appended to this base later.
    Path plugin = repo.resolve("ch/veltavan/veltavan-platform/1.0.0-SNAPSHOT/veltavan-platform-1.0.0-SNAPSHOT");
    Files.createDirectories(plugin.getParent());
    // Try-with-resources closes the zip first and the file stream after it, so the zip's directory
    // is written before the file is closed.
    try (OutputStream out = Files.newOutputStream(Path.of(plugin + ".jar")); ZipOutputStream jar = new ZipOutputStream(out))
    {
      // Only these four trees go into the plug-in jar: the Maven and Plexus descriptors, the mojo
      // package and the Aether classes.
      for (String dir : List.of("META-INF/maven", "META-INF/plexus", "ch/veltavan/ivy/maven", "org/sonatype/aether"))
      {
        try (Stream<Path> files = Files.walk(classes.resolve(dir)))
        {
          for (Path file : files.filter(Files::isRegularFile).toList())
          {
            // Entry names are relative to the classes root with forward slashes, since zip entries
            // need them even where the platform separator is a backslash.
            jar.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace('\\', '/')));
            // Writes into the entry just opened; the next putNextEntry closes it.
            Files.copy(file, jar);
          }
        }
      }
    }
    // plexus-utils goes in under its real coordinates, taken from whichever jar holds StringUtils
    // on the test's class path.
    StringBuilder dependencies = new StringBuilder(dependency("org.codehaus.plexus", "plexus-utils", "3.5.1"));
    install(repo, "org.codehaus.plexus", "plexus-utils", "3.5.1", StringUtils.class);
    for (String type : LIBRARIES)
    {
      // The entries are distinct, so indexOf gives each library a name of its own.
      String name = "lib" + LIBRARIES.indexOf(type);
      dependencies.append(dependency("scratch", name, "1"));
      install(repo, "scratch", name, "1", Class.forName(type));
    }
    // The plug-in POM lists every installed library, so Maven resolves them from the scratch
    // repository without going online.
    Files.writeString(Path.of(plugin + ".pom"), pom("ch.veltavan", "veltavan-platform", "1.0.0-SNAPSHOT",
            "<dependencies>" + dependencies + "</dependencies>"));

    // The demo project is the folder holding the resource pom.xml; Path.of needs a file URI here,
    // so the resources must lie in a folder and not inside a jar.
    Path source = Path.of(getClass().getResource("/maven/demo/pom.xml").toURI()).getParent();
    try (Stream<Path> files = Files.walk(source))
    {
      for (Path file : files.filter(Files::isRegularFile).toList())
      {
        // Resolving via the string lets a path from the source tree be used under the project
        // folder.
        Path copy = project.resolve(source.relativize(file).toString());
        Files.createDirectories(copy.getParent());
        Files.copy(file, copy);
      }
    }

    // Offline, with the scratch repository as local repository, Maven cannot download anything,
    // and it runs with the Java home of the current JVM.
    InvocationRequest request = new DefaultInvocationRequest()
            .setPomFile(project.resolve("pom.xml").toFile())
            .setGoals(List.of(goal))
            .setProperties(properties)
            .setLocalRepositoryDirectory(repo.toFile())
            .setJavaHome(new File(System.getProperty("java.home")))
            .setOffline(true)
            .setBatchMode(true);
    StringBuilder log = new StringBuilder();
    // Collects each output line so that a failure can show all of Maven's output.
    request.setOutputHandler(line -> log.append(line).append('\n'));
    assertEquals(0, new DefaultInvoker().execute(request).getExitCode(), log.toString());
    return log.toString();
  }

  private static Path classes() throws Exception
  {
    // The location of the compiled main classes; run walks its subfolders, so it must be a folder.
    return Path.of(IvyPackMojo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
  }

  private static void install(Path repo, String groupId, String artifactId, String version, Class<?> type) throws Exception
  {
    // For example org.codehaus.plexus, plexus-utils and 3.5.1 give
    // org/codehaus/plexus/plexus-utils/3.5.1/plexus-utils-3.5.1.
    Path file = repo.resolve(groupId.replace('.', '/') + "/" + artifactId + "/" + version + "/" + artifactId + "-" + version);
    Files.createDirectories(file.getParent());
    Files.copy(Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()), Path.of(file + ".jar"));
    // The POM has no dependencies, so Maven pulls in nothing further for this library.
    Files.writeString(Path.of(file + ".pom"), pom(groupId, artifactId, version, ""));
  }

  private static String dependency(String groupId, String artifactId, String version)
  {
    // Values are joined in unescaped.
    return "<dependency><groupId>" + groupId + "</groupId><artifactId>" + artifactId + "</artifactId><version>" + version
            + "</version></dependency>";
  }

  private static String pom(String groupId, String artifactId, String version, String dependencies)
  {
    // A minimal POM with only coordinates and an optional dependencies block; values are not
    // escaped.
    return "<project><modelVersion>4.0.0</modelVersion><groupId>" + groupId + "</groupId><artifactId>" + artifactId
            + "</artifactId><version>" + version + "</version>" + dependencies + "</project>";
  }
}
