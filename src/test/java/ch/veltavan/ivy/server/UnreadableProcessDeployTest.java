/*
 * Starts a headless engine, deploys the project unreadable through TestProjects and probes two
 * process starts over HTTP: the readable process answers with a redirect, while the start of the
 * cut-off one answers 404. The launcher is stopped in finally, so a failed assertion still shuts
 * the engine down.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.request.EngineUriResolver;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A project with a cut-off process deploys: no validator reads processes, and its readable process still starts. */
class UnreadableProcessDeployTest
{
  @Test
  void cutOffProcessPassesValidationAndOnlyItsStartIsMissing(@TempDir Path tmp) throws Exception
  {
    // Set before the launcher is created and started, so the engine comes up with it already in
    // place.
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      TestProjects.deploy("unreadable", tmp);

      assertEquals(302, start("19A0B0C0D0E0F0B1"));
      assertEquals(404, start("19A0B0C0D0E0F0B2"));
    }
    finally
    {
      launcher.stop();
    }
  }

  private static int start(String processId) throws Exception
  {
    // Builds the start link from the local engine URI, the application and project name
    // unreadable, and the process start id, and returns only the status; a default HttpClient does
    // not follow redirects, so a 302 is seen as it is.
    URI start = URI.create(EngineUriResolver.instance().local() + "/unreadable/pro/unreadable/" + processId + "/start.ivp");
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(start).build(), HttpResponse.BodyHandlers.discarding()).statusCode();
  }
}
