/*
 * Starts the engine headless through ServerLauncher and checks two things. The started engine runs
 * in demo mode and answers RUNNING with status 200 on /system/health, at the local address
 * EngineUriResolver reports. Once the launcher has redirected the console, a line logged through
 * ServerLauncher.LOGGER ends up in logs/console.log.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.logging.LoggingSetup;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;


class ServerLauncherTest
{
  @Test
  void startsInDemoModeAndAnswersOnItsPort() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      assertTrue(EngineMode.is(EngineMode.DEMO));
      URI health = URI.create(EngineUriResolver.instance().local() + "/system/health");
      HttpResponse<String> response = HttpClient.newHttpClient()
              .send(HttpRequest.newBuilder(health).build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(200, response.statusCode());
      assertEquals("RUNNING", response.body());
    }
    finally
    {
      // Stopped in finally so that a failed assertion still shuts the engine down and frees its
      // port for the other tests that start one.
      launcher.stop();
    }
  }

  @Test
  void logLinesFollowTheConsoleIntoConsoleLog() throws Exception
  {
    LoggingSetup.INSTANCE.loadLoggingConfig(); // as main does before the start redirects the console
    // The original streams are kept so that the finally block can restore them; without this,
    // output from later tests would keep going into the file.
    PrintStream out = System.out;
    PrintStream err = System.err;
    // nanoTime makes the line unique to this run, so text left in console.log by an earlier run
    // cannot satisfy the contains check.
    String line = "after the redirect " + System.nanoTime();
    ServerLauncher.create(null).redirectConsoleToFile();
    try
    {
      ServerLauncher.LOGGER.error(line);
    }
    finally
    {
      System.setOut(out);
      System.setErr(err);
    }
    assertTrue(Files.readString(Path.of("logs", "console.log")).contains(line));
  }
}
