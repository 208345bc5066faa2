/*
 * Drives a full engine as a separate JVM process in a temporary engine directory and observes it
 * only from outside. It polls logs/ivy.log for expected lines, calls the search engine's cluster
 * health endpoint and a process start link over HTTP, and reads the console capture. Polling
 * helpers stop at a two-minute deadline, and read treats a file not yet written as empty text. The
 * stop command runs in finally, so the started process is shut down even when an assertion fails.
 */
package ch.veltavan.ivy.searchengine.server.bundled;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import ch.veltavan.ivy.server.TestProjects;
import ch.veltavan.ivy.workflow.index.TaskIndexTest;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/**
 * Starts the engine from a copy of engine/ (with the bundled search engine in opensearch/), runs a process script
 * whose ivy.log line lands in the engine's logs/ivy.log, sees an edit of configuration/ivy.yaml picked up, and stops
 * it again. The search engine refuses to run as root: as root (CI) the engine runs as the unprivileged user that
 * .ci/run creates, from copies of the classpath that this user can read.
 */
class BundledSearchEngineServerTest
{
  /**
   * The account used for chown and setpriv when the test runs as root.
   */
  private static final String UNPRIVILEGED_USER = "ivyuser";
  /**
   * Group 1 captures the search engine port that the health checks use.
   */
  private static final Pattern START = Pattern.compile("Start Search Engine server on port (\\d+)");

  @Test
  void startsWithTheEngineAndStopsWithIt(@TempDir Path tmp) throws Exception
  {
    Path engine = tmp.resolve("engine");
    copy(Path.of("webapps").toAbsolutePath(), engine.resolve("webapps"));
    copy(Path.of("opensearch").toAbsolutePath(), engine.resolve("opensearch"));
    // The launcher script must still be executable after copying.
    assertTrue(Files.isExecutable(engine.resolve("opensearch/bin/opensearch")), "bin/opensearch is executable");
    List<String> classpath = new ArrayList<>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
    {
      // The index prefix keeps entries with the same file name apart: two entries both named x.jar
      // become 0-x.jar and 1-x.jar.
      Path copy = tmp.resolve("lib").resolve(classpath.size() + "-" + Path.of(entry).getFileName());
      copy(Path.of(entry), copy);
      classpath.add(copy.toString());
    }
    Path hello = TestProjects.zip("hello", tmp.resolve("hello.zip"));
    Path ivyYaml = Files.createDirectories(engine.resolve("configuration")).resolve("ivy.yaml");
    // Starts at port 3125. Rewriting the file to 3126 later must show up as a logged change.
    Files.writeString(ivyYaml, "EMail:\n  Server:\n    Port: 3125\n");
    if ("root".equals(System.getProperty("user.name")))
    {
      // Hands the whole temporary tree to the unprivileged user so it can read the copies and
      // write logs. A non-zero exit fails the test.
      assertEquals(0, new ProcessBuilder("chown", "-R", UNPRIVILEGED_USER + ":", tmp.toString()).inheritIO().start().waitFor(),
              "user " + UNPRIVILEGED_USER + " exists (.ci/run creates it)");
    }
    Path log = engine.resolve("logs/ivy.log");
    Path console = tmp.resolve("engine.log");
    // Standard output and error of the starting process go to engine.log. start() returns at once
    // while the engine keeps running.
    Process start = launcher(engine, classpath, "start").redirectErrorStream(true).redirectOutput(console.toFile()).start();
    // Declared outside try so the connection check after finally can use it. It is only reached if
    // the assignment inside try succeeded.
    int port;
    try
    {
      port = Integer.parseInt(await(log, START).group(1));
      String health = awaitHealth(port);
      // Any status other than green or yellow fails, and the health body is the message.
      assertTrue(health.contains("\"status\":\"green\"") || health.contains("\"status\":\"yellow\""), health);
      assertTrue(read(log).contains("Veltavan Engine is running"), "engine log says it runs");
      // The directory stream from Files.list holds an open handle, so it is closed by
      // try-with-resources.
      try (Stream<Path> logs = Files.list(engine.resolve("logs/searchengine")))
      {
        assertTrue(logs.anyMatch(file -> file.toString().endsWith(".log") && read(file).contains("] started")),
                "search engine log says it started");
      }
      String http = await(log, Pattern.compile("Go to (http://localhost:\\d+/)")).group(1);
      // Moving the zip into deploy makes the engine deploy it, which the next wait confirms.
      Files.move(hello, engine.resolve("deploy/hello.zip"));
      await(log, Pattern.compile("successfully deployed to application 'hello'"));
      // Only the log line written by the script matters, so the response body is discarded.
      HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(http + "hello/pro/hello/19A0B0C0D0E0F002/start.ivp")).build(),
              HttpResponse.BodyHandlers.discarding());
      await(log, Pattern.compile("hello from the script"));
      assertFalse((read(console) + read(engine.resolve("logs/console.log"))).contains(" DEBUG "), "no DEBUG lines");
      Files.writeString(ivyYaml, "EMail:\n  Server:\n    Port: 3126\n");
      // Waits for the engine to log that it read the changed port from 3125 to 3126.
      await(log, Pattern.compile("EMail.Server.Port: '3125' -> '3126'"));
    }
    finally
    {
      // A second launcher run with the stop command. The test waits for that command, then for the
      // started process to exit.
      launcher(engine, classpath, "stop").redirectErrorStream(true).redirectOutput(tmp.resolve("stop.log").toFile()).start().waitFor();
      assertTrue(start.waitFor(2, TimeUnit.MINUTES), "engine stopped");
    }
    assertTrue(read(log).contains("Stopping Search Engine Manager"));
    // Once stopped, nothing listens on the search engine port, so the health request fails to
    // connect.
    assertThrows(ConnectException.class, () -> get(port));
  }

  /**
   * Builds the java command that runs the server launcher with the given command, in the engine
   * directory.
   */
  private static ProcessBuilder launcher(Path engine, List<String> classpath, String command)
  {
    List<String> cmd = new ArrayList<>();
    if ("root".equals(System.getProperty("user.name")))
    {
      // As root, setpriv switches the real user and group to UNPRIVILEGED_USER and sets up its
      // supplementary groups before java starts.
      cmd.addAll(List.of("setpriv", "--reuid=" + UNPRIVILEGED_USER, "--regid=" + UNPRIVILEGED_USER, "--init-groups"));
    }
    // Uses the same JDK that runs the test, together with the copied classpath.
    cmd.addAll(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Xmx1g",
            "-Divy.engine.testheadless=true", "-cp", String.join(File.pathSeparator, classpath),
            "ch.veltavan.ivy.server.ServerLauncher", command));
    var builder = new ProcessBuilder(cmd).directory(engine.toFile());
    // HOME points into the engine directory, so files a process writes under its home stay inside
    // the temporary tree.
    builder.environment().put("HOME", engine.toString());
    return builder;
  }

  /**
   * Re-reads the whole log every 500 ms and searches it from the start, so a line that is already
   * present counts. Returns the matcher for access to groups.
   */
  private static Matcher await(Path log, Pattern pattern) throws Exception
  {
    long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
    while (System.currentTimeMillis() < end)
    {
      Matcher matcher = pattern.matcher(read(log));
      if (matcher.find())
      {
        return matcher;
      }
      Thread.sleep(500);
    }
    // fail throws. The return only satisfies the compiler.
    return fail("no line '" + pattern + "' in engine log:\n" + read(log));
  }

  /**
   * Retries while requests fail with IOException, for example a refused connection during startup.
   * After the deadline the last exception is rethrown.
   */
  private static String awaitHealth(int port) throws Exception
  {
    long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
    while (true)
    {
      try
      {
        return get(port);
      }
      catch (IOException ex)
      {
        // The deadline is checked only after a failure, so a late success is still returned.
        if (System.currentTimeMillis() > end)
        {
          throw ex;
        }
        Thread.sleep(500);
      }
    }
  }

  private static String get(int port) throws Exception
  {
    var request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/_cluster/health")).build();
    return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
  }

  private static String read(Path file)
  {
    try
    {
      // A missing file gives "", so polling can begin before the log exists. Bytes are decoded
      // with the platform default charset.
      return Files.exists(file) ? new String(Files.readAllBytes(file)) : "";
    }
    catch (IOException ex)
    {
      // Unchecked, so read can be called inside the lambda used with anyMatch.
      throw new RuntimeException(ex);
    }
  }

  private static void copy(Path source, Path target) throws IOException
  {
    if (Files.isDirectory(source))
    {
      // Directory copies go through the NOT_LEFT_OVER filter. Single files such as jars are copied
      // directly.
      FileUtils.copyDirectory(source.toFile(), target.toFile(), TaskIndexTest.NOT_LEFT_OVER);
    }
    else
    {
      FileUtils.copyFile(source.toFile(), target.toFile());
    }
  }
}
