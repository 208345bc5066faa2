/*
 * Runs the business data store end to end against a real OpenSearch server. The test starts that
 * server on a free port and passes its URL to the engine as a system property before the engine
 * starts. It then deploys the bizdata project and starts its processes over HTTP. After each start
 * it polls the index until the expected count or note shows up. The engine and the server are both
 * stopped in the finally block, even when an assertion fails.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.business.data.store.restricted.BusinessDataIndex;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.search.internal.searchengine.BusinessDataIndexProvider;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.runtime.log.RuntimeLog;
import ch.veltavan.ivy.runtime.log.RuntimeLogFactory;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.client.SearchEngineClientIndex;
import ch.veltavan.ivy.workflow.index.TaskIndexTest;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The processes of the project bizdata store a business object through the engine's business data repository, find
 * it by a field, update and delete it, and the engine cleanup 'business-data' empties the store, against the search
 * engine of engine/opensearch. The search engine refuses to run as root: as root (CI) it runs as the unprivileged user
 * that .ci/run creates; the engine reaches it through SearchEngine.ExternalServer.Url.
 */
class BusinessDataStoreTest
{
  /**
   * Account the search server runs under when the tests run as root; both the chown and the
   * setpriv command in startServer need it to exist.
   */
  private static final String UNPRIVILEGED_USER = "ivyuser";

  @Test
  void processesStoreFindUpdateAndDeleteBusinessData(@TempDir Path tmp) throws Exception
  {
    // The same URL serves as the server's HTTP port and as the engine's external server URL, so
    // the two always agree.
    String url = "http://localhost:" + freePort();
    Process server = startServer(tmp, url);
    System.setProperty("ivy.SearchEngine.ExternalServer.Url", url);
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      TestProjects.deploy("bizdata", tmp);
      SearchEngineClient client = SearchEngineClient.instance();
      // The provider is built with null arguments only to obtain the template name to query. await
      // polls for up to 30 seconds until the installed version reaches the current one.
      var template = new BusinessDataIndexProvider(null, null).template();
      assertEquals(BusinessDataIndexProvider.CURRENT_TEMPLATE_VERSION, await(() -> client.admin().getTemplateVersion(template),
              BusinessDataIndexProvider.CURRENT_TEMPLATE_VERSION), "the start job installs the business data template");
      SearchEngineClientIndex index = client.index(BusinessDataIndex.create("default", "bizdata.Dossier").toIndexName());

      RuntimeLog log = RuntimeLogFactory.instance("default"); // installs the appender that keeps the ivy.log lines
      start("store");
      assertEquals(1L, await(index::getNumberOfDocuments, 1L));
      assertEquals("first", note(index));
      // The document id is read before the delete process runs, so the log line that process
      // writes can be matched against it afterwards.
      String id = index.all().get("hits").get("hits").get(0).get("_id").asText();
      start("update"); // finds the dossier by its name
      assertEquals("second", await(() -> note(index), "second"));
      start("delete"); // finds it by its note
      assertEquals(0L, await(index::getNumberOfDocuments, 0L));
      // The second argument prints every log entry when no entry matches.
      assertTrue(log.getEntries().stream().anyMatch(entry -> entry.getMessage().equals("business data deleted: " + id)),
              log.getEntries().toString());

      // A new dossier is stored so that the cleanup has something to remove. The count after the
      // cleanup is read without polling, so the cleanup must be finished by the time its start
      // request returns.
      start("store");
      assertEquals(1L, await(index::getNumberOfDocuments, 1L));
      start("cleanup");
      assertEquals(0L, BusinessDataPersistence.instance().countAll());
      assertNull(index.all(), "the cleanup deletes the index");
    }
    finally
    {
      // The engine stops first. Then the server's descendants are destroyed before the server
      // itself, because the launched process is setpriv or the start script, and the search JVM
      // can run as a child that destroying the parent alone would leave running.
      launcher.stop();
      server.descendants().forEach(ProcessHandle::destroy);
      server.destroy();
      server.waitFor(1, TimeUnit.MINUTES);
    }
  }

  /**
   * Starts a bizdata process by its start signature and expects a 302 answer; the failure message
   * carries the signature and the response body.
   */
  private static void start(String signature) throws Exception
  {
    URI start = URI.create(EngineUriResolver.instance().local() + "/bizdata/pro/bizdata/19A0B0C0D0E0F003/" + signature + ".ivp");
    HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(start).build(), HttpResponse.BodyHandlers.ofString());
    assertEquals(302, response.statusCode(), signature + ": " + response.body());
  }

  /**
   * Returns the note field of the first hit in the index's full listing, or null when there are no
   * hits yet, so await can poll it before the document exists.
   */
  private static String note(SearchEngineClientIndex index)
  {
    var hits = index.all().get("hits").get("hits");
    return hits.isEmpty() ? null : hits.get(0).get("_source").get("note").asText();
  }

  /**
   * Polls the supplier every 200 ms for up to 30 seconds until its value equals expected. It then
   * returns one more read instead of failing, so the caller's assertEquals reports the last actual
   * value. expected must not be null. Example: a count that reaches 1 after one second returns
   * after about five polls.
   */
  private static <T> T await(Supplier<T> value, T expected) throws InterruptedException
  {
    long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
    while (!expected.equals(value.get()) && System.currentTimeMillis() < end)
    {
      Thread.sleep(200);
    }
    return value.get();
  }

  /**
   * Copies the opensearch directory from the working directory into tmp, filtered by
   * TaskIndexTest.NOT_LEFT_OVER, and starts it with its data and logs under tmp. It then sends a
   * request to the URL every 500 ms for up to two minutes. Any HTTP answer, even an error status,
   * counts as ready, because only an IOException leads to a retry.
   */
  private static Process startServer(Path tmp, String url) throws Exception
  {
    Path home = tmp.resolve("opensearch");
    FileUtils.copyDirectory(Path.of("opensearch").toAbsolutePath().toFile(), home.toFile(), TaskIndexTest.NOT_LEFT_OVER);
    List<String> cmd = new ArrayList<>();
    // As root, the whole temp tree is handed to the unprivileged user so the server can write its
    // data and logs. The command is prefixed with setpriv so it runs with that user's ids and
    // groups.
    if ("root".equals(System.getProperty("user.name")))
    {
      assertEquals(0, new ProcessBuilder("chown", "-R", UNPRIVILEGED_USER + ":", tmp.toString()).inheritIO().start().waitFor(),
              "user " + UNPRIVILEGED_USER + " exists (.ci/run creates it)");
      cmd.addAll(List.of("setpriv", "--reuid=" + UNPRIVILEGED_USER, "--regid=" + UNPRIVILEGED_USER, "--init-groups"));
    }
    // The port is taken back out of the URL, so the server listens exactly where the engine will
    // look for it.
    cmd.addAll(List.of(home.resolve("bin/opensearch").toString(), "-Ehttp.port=" + URI.create(url).getPort(),
            "-Epath.data=" + tmp.resolve("data"), "-Epath.logs=" + tmp.resolve("logs")));
    // Standard output and error both go to server.log, which the failure path below reads back.
    var builder = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(tmp.resolve("server.log").toFile());
    // The start script is pointed at the JVM that runs the test.
    builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
    Process process = builder.start();
    long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
    while (true)
    {
      try
      {
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
        return process;
      }
      catch (IOException ex)
      {
        // Gives up once the process has exited, since it will never answer, or once the deadline
        // has passed. In both cases the server log becomes the exception message.
        if (!process.isAlive() || System.currentTimeMillis() > end)
        {
          throw new IllegalStateException(new String(Files.readAllBytes(tmp.resolve("server.log"))), ex);
        }
        Thread.sleep(500);
      }
    }
  }

  /**
   * Binding port 0 lets the operating system choose a free port. The socket is closed on return,
   * so the server can bind that port.
   */
  private static int freePort() throws IOException
  {
    try (var socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }

}
