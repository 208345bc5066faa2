/*
 * Starts a real search engine server from a copy of the opensearch directory on a free port,
 * points the engine's client at it through a system property, and drives the task index through
 * its life. The steps are installing the template, indexing three tasks, looking one up,
 * aggregating by state and by day, and a synchronous reindex that leaves one stored document. The
 * server is polled until it answers HTTP, and finally it is shut down with its child processes
 * whatever the test outcome. Document counts are polled with a time limit instead of being read
 * once after each write.
 */
package ch.veltavan.ivy.workflow.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.searchengine.client.IndexDocument;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.client.agg.AggregationResult;
import ch.veltavan.ivy.searchengine.index.IndexDataProvider;
import ch.veltavan.ivy.searchengine.reindex.ReindexExecutor;
import ch.veltavan.ivy.workflow.index.impl.IndexDocumentBuilder;
import ch.veltavan.ivy.workflow.index.task.impl.ElasticTask;
import ch.veltavan.ivy.workflow.index.task.impl.TaskIndexProvider;
import ch.veltavan.ivy.workflow.index.task.impl.TaskIndexer;
import ch.veltavan.ivy.workflow.stats.task.impl.TaskStatsImpl;

import java.io.FileFilter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/**
 * Indexes task documents through the engine's task indexer into the search engine of engine/opensearch, with the
 * task index template, aggregates them with the task statistics model and rebuilds the index by a reindex. The search engine refuses to run as
 * root: as root (CI) it runs as the unprivileged user that .ci/run creates; the engine reaches it through
 * SearchEngine.ExternalServer.Url.
 */
public class TaskIndexTest
{
  /**
   * Copies of engine/opensearch leave out the keystore's temporary file that a server stopped while starting (the
   * engine tests start the bundled server there) leaves behind; the next server refuses to start over it.
   */
  public static final FileFilter NOT_LEFT_OVER = file -> !file.getName().equals("opensearch.keystore.tmp");

  /**
   * Account the server runs under when the test runs as root; startServer hands the temporary tree
   * to it.
   */
  private static final String UNPRIVILEGED_USER = "ivyuser";

  @Test
  void indexesTasksAggregatesThemAndRebuildsTheIndex(@TempDir Path tmp) throws Exception
  {
    // freePort closes its socket before returning, so the port is free again for the server to
    // bind.
    String url = "http://localhost:" + freePort();
    Process server = startServer(tmp, url);
    try
    {
      // Set before the client instance is fetched, so the client reads this URL.
      System.setProperty("ivy.SearchEngine.ExternalServer.Url", url);
      SearchEngineClient client = SearchEngineClient.instance();
      // Waits until the cluster reports healthy before any template or index call.
      client.admin().waitOnClusterHealth();
      var template = new TaskIndexProvider().template();
      client.admin().createOrUpdateTemplate(template);
      // The stored template version must equal the task document version, showing that the
      // template was installed.
      assertEquals(ElasticTask.VERSION, client.admin().getTemplateVersion(template));

      TaskIndexer indexer = new TaskIndexer(client, "ivy-test-task");
      // Two SUSPENDED tasks and one DONE task, so the state aggregation expects counts of 2 and 1.
      List<String> states = List.of("SUSPENDED", "SUSPENDED", "DONE");
      var documents = new ArrayList<IndexDocument>();
      for (int id = 0; id < states.size(); id++)
      {
        // Ids 0 to 2 get uuids uuid-0 to uuid-2; all share the responsible Everybody and a start
        // time of now, so the day buckets are expected to hold all three.
        ElasticTask task = ElasticTask.create().id(id).uuid("uuid-" + id).state(states.get(id))
                .responsibleNames("Everybody").startTimestamp(new Date()).toElasticTask();
        documents.add(new IndexDocumentBuilder(task.uuid(), 1, task).toIndexDocument());
      }
      indexer.index().addDocuments(documents);
      // Waits until all three documents are counted; uuid-1 is the second task, so its state is
      // SUSPENDED.
      assertEquals(states.size(), awaitCount(indexer, states.size()));
      assertEquals("SUSPENDED", indexer.find("uuid-1").get("_source").get("state").asText());

      // Buckets by state, filtered to the responsible Everybody; the result's text form is
      // searched for each bucket.
      AggregationResult result = indexer.aggs().execute(TaskStatsImpl.ESMODEL, "state", "responsibles.name:Everybody");
      String buckets = result.toString();
      assertTrue(buckets.contains("key=SUSPENDED, count=2") && buckets.contains("key=DONE, count=1"), buckets);
      String days = indexer.aggs().execute(TaskStatsImpl.ESMODEL, "startTimestamp:bucket:day", null).toString();
      assertTrue(days.contains("count=3"), days);
      // The mapping must store state as a keyword field.
      assertTrue(indexer.index().mapping().toString().contains("\"state\":{\"type\":\"keyword\"}"));

      // Only the DONE task, at index 2, is handed to the reindex.
      List<IndexDocument> stored = documents.subList(2, 3);
      // The provider serves one page: the stored list for the first page of a full read, where
      // lastModified is null, and an empty list for any other call, while count reports its size.
      new ReindexExecutor(client).startSync(indexer.index().indexName(), new IndexDataProvider()
        {
          @Override
          public long count()
          {
            return stored.size();
          }

          @Override
          public List<IndexDocument> read(Date lastModified, int pageNr, int pageSize)
          {
            return lastModified == null && pageNr == 0 ? stored : List.of();
          }
        });
      // After the rebuild the index holds only the DONE document, so SUSPENDED must be gone from
      // the state buckets.
      assertEquals(1, awaitCount(indexer, 1));
      String rebuilt = indexer.aggs().execute(TaskStatsImpl.ESMODEL, "state", null).toString();
      assertTrue(rebuilt.contains("key=DONE, count=1") && !rebuilt.contains("SUSPENDED"), rebuilt);
    }
    finally
    {
      // The child processes are stopped first, since the server may run below setpriv and its
      // start script; then the process itself, with up to a minute to exit.
      server.descendants().forEach(ProcessHandle::destroy);
      server.destroy();
      server.waitFor(1, TimeUnit.MINUTES);
    }
  }

  /**
   * Polls the indexer's count every 200 ms for up to 30 seconds and returns the last count, so on
   * timeout the caller's assertion shows the actual number.
   */
  private static long awaitCount(TaskIndexer indexer, long count) throws InterruptedException
  {
    long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
    while (indexer.count() != count && System.currentTimeMillis() < end)
    {
      Thread.sleep(200);
    }
    return indexer.count();
  }

  /**
   * Copies the opensearch directory into the temporary directory without the leftover keystore
   * file, builds the start command and waits up to two minutes for the HTTP root to answer; if the
   * process dies or the time runs out, the server log becomes the failure message.
   */
  private static Process startServer(Path tmp, String url) throws Exception
  {
    Path home = tmp.resolve("opensearch");
    FileUtils.copyDirectory(Path.of("opensearch").toAbsolutePath().toFile(), home.toFile(), NOT_LEFT_OVER);
    List<String> cmd = new ArrayList<>();
    // As root, the tree is handed to the unprivileged account and the server is started through
    // setpriv with that account's user, group and groups.
    if ("root".equals(System.getProperty("user.name")))
    {
      assertEquals(0, new ProcessBuilder("chown", "-R", UNPRIVILEGED_USER + ":", tmp.toString()).inheritIO().start().waitFor(),
              "user " + UNPRIVILEGED_USER + " exists (.ci/run creates it)");
      cmd.addAll(List.of("setpriv", "--reuid=" + UNPRIVILEGED_USER, "--regid=" + UNPRIVILEGED_USER, "--init-groups"));
    }
    // Port, data and log paths point into the temporary directory, so each run starts with empty
    // data.
    cmd.addAll(List.of(home.resolve("bin/opensearch").toString(), "-Ehttp.port=" + URI.create(url).getPort(),
            "-Epath.data=" + tmp.resolve("data"), "-Epath.logs=" + tmp.resolve("logs")));
    var builder = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(tmp.resolve("server.log").toFile());
    // The start script gets the running JVM's home as JAVA_HOME.
    builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
    Process process = builder.start();
    long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
    while (true)
    {
      try
      {
        // Any HTTP answer counts as started, whatever its status; only an IOException means the
        // server is not listening yet.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
        return process;
      }
      catch (IOException ex)
      {
        if (!process.isAlive() || System.currentTimeMillis() > end)
        {
          throw new IllegalStateException(new String(Files.readAllBytes(tmp.resolve("server.log"))), ex);
        }
        Thread.sleep(500);
      }
    }
  }

  /**
   * Binding port 0 lets the operating system pick a free port, and the socket is closed on return
   * so the server can take it.
   */
  private static int freePort() throws IOException
  {
    try (var socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }
}
