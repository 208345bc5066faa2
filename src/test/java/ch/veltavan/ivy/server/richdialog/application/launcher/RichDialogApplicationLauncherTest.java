/*
 * Tests the rich dialog application launcher on the test project richdialog. The first test runs
 * the launcher in this JVM with a UI stub that records the bound HTTP port and any error, then
 * starts the project over HTTP and expects a redirect to its JNLP file; finally the IServer of the
 * global injector is stopped. The second test runs the launcher's main in a separate java process,
 * with a temporary working directory, and waits for the application's RUNNING line in
 * logs/ivy.log.
 */
package ch.veltavan.ivy.server.richdialog.application.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.server.IServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher starts its server on an in-memory system database, deploys the projects of its application directory
 * (process model folder with the version folder 1) and hands the bound port to its UI; the project's start then opens
 * the rich dialog (a redirect to the JNLP file of its client).
 */
class RichDialogApplicationLauncherTest
{
  @Test
  void startsServerAndDeploysTheApplicationDirectory(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    Path appDir = tmp.resolve("rdapp");
    // Copied to rdapp/richdialog/1: the application directory, then the process model folder, then
    // the version folder 1.
    FileUtils.copyDirectory(Path.of(getClass().getResource("/projects/richdialog").toURI()).toFile(),
            appDir.resolve("richdialog").resolve("1").toFile());
    // One-element arrays let the anonymous UI store values that the test reads after start; -1 and
    // null mark that nothing was reported.
    int[] port = {-1};
    Throwable[] error = {null};
    var ui = new IRichDialogApplicationLauncherUI()
    {
      @Override
      public void setProgress(int amountProgressed, String description)
      {
      }

      @Override
      public void open()
      {
      }

      @Override
      public void close()
      {
      }

      @Override
      public boolean shouldStartApplicationAutomatically(int httpPort, String processStartUri)
      {
        // Records the port and returns false, declining the automatic start, so the test makes the
        // start request itself.
        port[0] = httpPort;
        return false;
      }

      @Override
      public void showError(Throwable th)
      {
        error[0] = th;
      }
    };
    try
    {
      new RichDialogApplicationLauncher(appDir.toFile(), "richdialog/19A0B0C0D0E0F904/start.ivp", ui).start();
      assertNull(error[0]);
      assertTrue(port[0] > 0);
      HttpResponse<Void> start = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port[0]
              + "/rdapp/pro/richdialog/19A0B0C0D0E0F904/start.ivp")).build(), HttpResponse.BodyHandlers.discarding());
      assertEquals(302, start.statusCode());
      // The Location must be a path under /rdjnlp/rdapp/richdialog/ made of word characters and
      // .jws.jnlp, with anything after it.
      assertTrue(start.headers().firstValue("Location").orElseThrow().matches("/rdjnlp/rdapp/richdialog/\\w+\\.jws\\.jnlp.*"));
    }
    finally
    {
      // Stops the IServer instance of the global injector whether or not the assertions passed.
      DiCore.getGlobalInjector().getInstance(IServer.class).stop();
    }
  }

  @Test
  void mainLogsIntoTheEngineLog(@TempDir Path tmp) throws Exception
  {
    FileUtils.copyDirectory(Path.of(getClass().getResource("/projects/richdialog").toURI()).toFile(),
            tmp.resolve("rdapp/richdialog/1").toFile());
    // webapps is copied from the current working directory, since the launched process runs with
    // tmp as its own directory.
    FileUtils.copyDirectory(Path.of("webapps").toFile(), tmp.resolve("webapps").toFile());
    Path log = tmp.resolve("logs/ivy.log");
    // The child runs the java binary of this JVM with the same class path, opening java.beans to
    // unnamed modules; its console output and errors go to terminal.log.
    Process launcher = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "--add-opens=java.desktop/java.beans=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
            RichDialogApplicationLauncher.class.getName(), "-applicationDirectory", tmp.resolve("rdapp").toString(),
            "-processStartUri", "richdialog/19A0B0C0D0E0F904/start.ivp").directory(tmp.toFile())
            .redirectErrorStream(true).redirectOutput(tmp.resolve("terminal.log").toFile()).start();
    try
    {
      // an INFO line of the application's start: Log4j's default configuration writes no file and drops it
      for (long end = System.currentTimeMillis() + 120_000; !(Files.exists(log)
              && Files.readString(log).contains("rdapp/richdialog$0 state changed from STARTING to RUNNING")); Thread.sleep(500))
      {
        assertTrue(launcher.isAlive() && System.currentTimeMillis() < end, "no such line in " + log);
      }
    }
    finally
    {
      // destroy and then waitFor, so the child has ended before the test returns.
      launcher.destroy();
      launcher.waitFor();
    }
  }
}
