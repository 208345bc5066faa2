/*
 * Starts its own engine, deploys the hello project and starts two of its processes over HTTP. One
 * process runs to its end, which shows as a redirect to the end page of its task. The other stops
 * at its user task Check, which a query inside Sudo finds as suspended in the default security
 * context. The engine is stopped in finally, even when an assertion fails.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeployProjectTest
{
  @Test
  void deploysAZippedProjectAndStartsItsProcess(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      TestProjects.deploy("hello", tmp);

      // the script process runs to its end and the request is sent to the end page of its task
      HttpResponse<String> response = start("19A0B0C0D0E0F002");
      assertEquals(302, response.statusCode());
      // With orElse(""), a missing Location header fails the contains check instead of throwing.
      assertTrue(response.headers().firstValue("Location").orElse("").contains("/hello/go/end?endedTaskId="));

      // the other process stops at its user task, which stays open
      assertEquals(302, start("19A0B0C0D0E0F001").statusCode());
      // The query filters on SUSPENDED as well as on the name, so a task that had gone on to
      // another state would not be counted.
      var open = Sudo.get(() -> IWorkflowContext.of(ISecurityContextRepository.instance().getDefault()).getTaskQueryExecutor()
              .getResults(TaskQuery.create().where().name().isEqual("Check").and().state().isEqual(TaskState.SUSPENDED)));
      assertEquals(1, open.size());
    }
    finally
    {
      launcher.stop();
    }
  }

  private static HttpResponse<String> start(String processId) throws Exception
  {
    URI start = URI.create(EngineUriResolver.instance().local() + "/hello/pro/hello/" + processId + "/start.ivp");
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(start).build(), HttpResponse.BodyHandlers.ofString());
  }

}
