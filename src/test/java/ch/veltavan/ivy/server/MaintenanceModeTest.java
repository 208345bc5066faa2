/*
 * Starts the engine with the launcher argument "maintenance" and checks that its mode is
 * MAINTENANCE. A request into the root context then answers 503 with a maintenance text, while the
 * root itself redirects to the engine cockpit's info page. The engine is stopped in finally.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The engine started with "maintenance" answers 503 in its root context, except the redirect to the info page. */
class MaintenanceModeTest
{
  @Test
  void rootContextAnswers503ButRedirectsToTheInfoPage() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create("maintenance");
    launcher.start();
    try
    {
      assertTrue(EngineMode.is(EngineMode.MAINTENANCE));
      HttpResponse<String> tasks = get("/go/tasks");
      assertEquals(503, tasks.statusCode());
      assertTrue(tasks.body().contains("Maintenance mode is active"), tasks.body());
      HttpResponse<String> root = get("/");
      assertEquals(302, root.statusCode());
      // The 302 and its Location are seen directly because the default HttpClient does not follow
      // redirects.
      assertEquals("/system/engine-cockpit/faces/info.xhtml", root.headers().firstValue("Location").orElse(""));
    }
    finally
    {
      launcher.stop();
    }
  }

  /**
   * Sends a plain GET to the engine's local base URI plus the path and returns the whole response,
   * status, headers and body.
   */
  private static HttpResponse<String> get(String path) throws Exception
  {
    URI uri = URI.create(EngineUriResolver.instance().local() + path);
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
  }
}
