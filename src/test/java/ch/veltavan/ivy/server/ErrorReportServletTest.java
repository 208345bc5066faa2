/*
 * Starts an engine and checks the /error endpoint in three steps. A plain GET answers a form with
 * a password field. A form POST with administrator credentials answers a plain-text report. A
 * report id under /error that has no report answers 404. The engine is stopped in finally, even
 * when an assertion fails.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.request.EngineUriResolver;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class ErrorReportServletTest
{
  @Test
  void errorServletAnswersTheFormTheDebugReportOfTheAdministratorAndNoUnknownReport() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      HttpResponse<String> form = send(HttpRequest.newBuilder(uri("/error")));
      assertEquals(200, form.statusCode());
      assertTrue(form.body().contains("<input type=\"password\" name=\"pw\">"));

      HttpResponse<String> report = send(HttpRequest.newBuilder(uri("/error"))
              .header("Content-Type", "application/x-www-form-urlencoded")
              .POST(HttpRequest.BodyPublishers.ofString("user=admin&pw=admin")));
      assertEquals(200, report.statusCode());
      assertTrue(report.headers().firstValue("Content-Type").orElse("").startsWith("text/plain"));
      // A body longer than 100 characters counts as a real report; on failure, the body itself is
      // the message.
      assertTrue(report.body().length() > 100, report.body());

      assertEquals(404, send(HttpRequest.newBuilder(uri("/error/4711"))).statusCode());
    }
    finally
    {
      launcher.stop();
    }
  }

  private static URI uri(String path)
  {
    return URI.create(EngineUriResolver.instance().local() + path);
  }

  /**
   * Each call builds a new HttpClient without a cookie handler, so no session carries from one
   * request to the next; the POST has to authenticate on its own.
   */
  private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception
  {
    return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
  }
}
