/*
 * Starts a fresh engine and queries the workflow and system REST endpoints with Basic credentials.
 * It expects no tasks yet, a 404 with a message for an unknown task, 401 for wrong administrator
 * credentials, and a 200 start list once hello is deployed. The engine is stopped in finally even
 * if an assertion fails.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.DeploymentRunner;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.exec.Sudo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;


class RestApiTest
{
  @Test
  void answersTaskQueriesThroughTheRestServlet() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      // On a fresh engine the count is the plain text 0.
      assertEquals("0", get("/api/workflow/tasks/count", "Developer:Developer").body());
      HttpResponse<String> missing = get("/api/workflow/task/4711", "Developer:Developer");
      assertEquals(404, missing.statusCode());
      assertTrue(missing.body().contains("The task with the identifier '4711' does not exist."));
      assertEquals(401, get("/system/api/cluster/nodes", "admin:wrong").statusCode());
      // the starts of hello name no roles: the start list still answers
      Path hello = Path.of(RestApiTest.class.getResource("/projects/hello").toURI());
      Sudo.run(() -> DeploymentRunner.create().deploy(Deployable.create().appName("hello").fileToDeploy(hello).toDeployable()));
      assertEquals(200, get("/api/workflow/processstarts", "Developer:Developer").statusCode());
    }
    finally
    {
      launcher.stop();
    }
  }

  private static HttpResponse<String> get(String path, String user) throws Exception
  {
    URI uri = URI.create(EngineUriResolver.instance().local() + path);
    // user holds name:password, e.g. Developer:Developer, Base64 encoded as the Basic credentials;
    // a new client per call keeps no cookies, so every request authenticates on its own.
    String auth = "Basic " + Base64.getEncoder().encodeToString(user.getBytes());
    return HttpClient.newHttpClient()
            .send(HttpRequest.newBuilder(uri).header("Authorization", auth).build(), HttpResponse.BodyHandlers.ofString());
  }
}
