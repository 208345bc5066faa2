/*
 * Runs one engine for the whole class: startEngine deploys the project soap and polls the WSDL
 * until the service answers, and both tests then use the shared static HttpClient. One test posts
 * a hand-written SOAP envelope straight to the endpoint. The other starts the process Caller and,
 * through a Sudo task query, checks that the web service call's answer named the user task that
 * follows. stopEngine stops the launcher after all tests.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project soap: its web service process HelloService is served by CXF at /soap/ws/soap/HelloService, and
 * the web service call element of its process Caller calls it through the client in the project's classes.
 */
class WebServiceProcessTest
{
  /**
   * Static because the BeforeAll and AfterAll methods are static and share this launcher across
   * the tests.
   */
  private static ServerLauncher launcher;
  private static final HttpClient HTTP = HttpClient.newHttpClient();

  @BeforeAll
  static void startEngine(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    launcher = ServerLauncher.create(null);
    launcher.start();
    TestProjects.deploy("soap", tmp);
    // the web service process bean engine starts its endpoints once the released version runs
    var wsdl = HttpRequest.newBuilder(URI.create(service() + "?wsdl")).build();
    // Polls at most 100 times with 200 ms pauses, about 20 seconds; on timeout the loop ends
    // quietly, and a missing endpoint then fails the tests' own assertions.
    for (int i = 0; i < 100 && HTTP.send(wsdl, HttpResponse.BodyHandlers.discarding()).statusCode() != 200; i++)
    {
      Thread.sleep(200);
    }
  }

  /**
   * Endpoint URL shared by the WSDL poll and the SOAP test: the local engine URI plus
   * /soap/ws/soap/HelloService.
   */
  private static String service()
  {
    return EngineUriResolver.instance().local() + "/soap/ws/soap/HelloService";
  }

  @AfterAll
  static void stopEngine() throws Exception
  {
    launcher.stop();
  }

  @Test
  void webServiceProcessAnswersSoapRequest() throws Exception
  {
    String service = service();
    var wsdl = HTTP.send(HttpRequest.newBuilder(URI.create(service + "?wsdl")).build(), HttpResponse.BodyHandlers.ofString());
    assertTrue(wsdl.body().contains("name=\"HelloServiceService\""), wsdl.body());

    String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:s=\"http://soap/\">"
            + "<soapenv:Body><s:hello><name>Alice</name></s:hello></soapenv:Body></soapenv:Envelope>";
    var answer = HTTP.send(HttpRequest.newBuilder(URI.create(service)).header("Content-Type", "text/xml; charset=utf-8")
            .POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString());
    assertEquals(200, answer.statusCode(), answer.body());
    assertTrue(answer.body().contains("<greeting>Hello Alice</greeting>"), answer.body());
  }

  @Test
  void webServiceCallElementCallsTheProcess() throws Exception
  {
    // The nanoTime suffix makes the task name unique, so a task left over from another test or run
    // cannot match the query.
    String name = "caller" + System.nanoTime();
    URI start = URI.create(EngineUriResolver.instance().local() + "/soap/pro/soap/19A0B0C0D0E0F202/start.ivp?name=" + name);
    assertEquals(302, HTTP.send(HttpRequest.newBuilder(start).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
    // the answer of the call names the user task that follows
    var tasks = Sudo.get(() -> IWorkflowContext.of(ISecurityContextRepository.instance().getDefault()).getTaskQueryExecutor()
            .getResults(TaskQuery.create().where().name().isEqual("Answer Hello " + name)));
    assertEquals(1, tasks.size());
  }

}
