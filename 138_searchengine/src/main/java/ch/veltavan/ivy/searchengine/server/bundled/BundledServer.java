/*
 * Runs the bundled search engine as an ISearchEngineServer. It launches a local OpenSearch process
 * on demand, stores the resulting localhost URL in ServerConfig and creates the REST client from
 * it. Startup happens at most once until stop, and getClient triggers it lazily. A startup failure
 * is remembered and rethrown on later calls. Known failures are retried: a new automatic port
 * after bind errors, one data wipe after an outdated index and up to two kills of a process
 * holding the node lock.
 */
package ch.veltavan.ivy.searchengine.server.bundled;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.searchengine.client.JerseyRestClient;
import ch.veltavan.ivy.searchengine.client.SearchEngineClientAdmin;
import ch.veltavan.ivy.searchengine.server.ISearchEngineServer;
import ch.veltavan.ivy.searchengine.server.ServerConfig;
import ch.veltavan.log.Logger;
import ch.veltavan.log.performance.PerformanceLogger;
import ch.veltavan.util.net.NetworkUtil;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Path;
import java.util.UUID;

import org.apache.commons.lang3.Strings;

@Singleton
public class BundledServer implements ISearchEngineServer {

  private enum State { STOPPED, STARTED }

  private static final Logger LOGGER = Logger.getLogger(BundledServer.class);

  private final ServerConfig config;
  private final Path homePath;
  /**
   * Replaced by a new object on every start attempt, so after retries it refers to the last
   * attempt.
   */
  private BundledSearchEngineServer bundledServer;
  /**
   * Kept until stop, so every start or getClient after a failed start rethrows this same exception
   * instead of trying again.
   */
  private RuntimeException bundledServerStartupFailure;
  private JerseyRestClient client;
  private State state;

  @Inject
  public BundledServer(ServerConfig config, IFileAccess fileAccess) {
    this(config, fileAccess.root().resolve("opensearch"));
  }

  public BundledServer(ServerConfig config, Path homePath) {
    state = State.STOPPED;
    this.config = config;
    this.homePath = homePath;
  }

  @Override
  public synchronized JerseyRestClient getClient() {
    start();
    return this.client;
  }

  public synchronized boolean isRunning() {
    return bundledServer != null && bundledServer.isRunning();
  }

  @Override
  public synchronized void stop() {
    try {
      if (bundledServer != null) {
        this.bundledServer.stop();
      }
    }
    catch (Exception ex) {
      throw new RuntimeException("Can not stop bundled OpenSearch server", ex);
    }
    finally {
      if(client != null) {
        client.close();
      }
      this.client=null;
      state = State.STOPPED;
      bundledServerStartupFailure = null;
    }
  }

  @Override
  public synchronized void start() {
    if (state == State.STOPPED) {
      var handle = PerformanceLogger.create("opensearch").start();
      try {
        startBundledServer();
      }
      catch (Throwable th) {
        bundledServerStartupFailure = new RuntimeException("Can not start bundled OpenSearch server", th);
        throw bundledServerStartupFailure;
      }
      finally {
        state = State.STARTED;
        handle.finish("Starting embedded OpenSearch server");
      }
    }
    if (bundledServerStartupFailure != null) {
      throw bundledServerStartupFailure;
    }
  }

  /**
   * With AUTO, each bind failure retries on a freshly searched port, and after the sixth failure
   * bindRetry is 6 and the exception propagates. A fixed port is never retried. A second
   * OldIndexException propagates. The third NodeLockException propagates, as does one raised
   * before any server object exists.
   */
  private void startBundledServer() throws Exception {
    int bindRetry = 0;
    int nodeLockRetry = 0;
    boolean deleteDataDone = false;
    int httpPort = -1;
    while(true) {
      try {
        httpPort = httpPort();
        tryToStartBundledServer(httpPort);
        return;
      }
      catch (BindException ex) {
        if (isAutoPort()) {
          bindRetry++;
          if (bindRetry > 5) {
            throw ex;
          }
          LOGGER.warn("Cannot start Search Engine because port '"+httpPort+"' is already bound. I try to restart with another port.");
        }
        else {
          throw ex;
        }
      }
      catch (BundledSearchEngineServer.OldIndexException ex) {
        if (!deleteDataDone) {
          LOGGER.warn("Cannot start Search Engine because data directory is outdated. I remove data directory and try to restart.");
          deleteData();
          deleteDataDone = true;
        }
        else {
          throw ex;
        }
      }
      catch(BundledSearchEngineServer.NodeLockException ex) {
        nodeLockRetry++;
        if (nodeLockRetry > 2 || (bundledServer==null)) {
          throw ex;
        }
        LOGGER.warn("Cannot start Search Engine bacause node is locked. "
            + "Maybe an old Search Engine process is still running. I try to kill the old process and restart.");
        // Uses the server object of the failed attempt to stop the old process, then loops to a
        // new attempt.
        bundledServer.stopOldAlreadyRunning(ex);
      }
    }
  }

  /**
   * With AUTO, the search covers the 100 ports from 19200 to 19299. Otherwise the configured text
   * must be an integer, or NumberFormatException ends startup without a retry.
   */
  private int httpPort() throws IOException {
    if (isAutoPort()) {
      final int rangeStart = 19200;
      return NetworkUtil.findFreePort(rangeStart, 100);
    }
    else {
      return Integer.parseInt(config.getBundledServerPort());
    }
  }

  private boolean isAutoPort() {
    return "AUTO".equalsIgnoreCase(config.getBundledServerPort());
  }

  /**
   * bundledServer is set here, because OldIndexException only comes from bundledServer.start after
   * tryToStartBundledServer has assigned it.
   */
  private void deleteData() {
    PathUtils.delete(bundledServer.getDataDirectory());
  }

  /**
   * The order matters: the URL must be in ServerConfig before clientFactory reads it, and the
   * cluster health wait only begins once the process has reported RUNNING.
   */
  private synchronized void tryToStartBundledServer(int httpPort) throws Exception {
    String clusterName = calculateClusterName();
    SearchEngineProcessConfig processConfig = new SearchEngineProcessConfig(this.homePath, httpPort, clusterName);
    this.bundledServer = new BundledSearchEngineServer(processConfig);
    bundledServer.start();
    this.config.setBundledServerUrl("http://localhost:" + httpPort);
    this.client = this.config.clientFactory().create();
    new SearchEngineClientAdmin(this.client.webTarget()).waitOnClusterHealth();
  }

  /**
   * Requires at least one start attempt, because before that bundledServer is null.
   */
  public Path getLogPath() {
    return bundledServer.getLogDirectory();
  }

  private String calculateClusterName() {
    return getClusterName(IConfiguration.instance());
  }

  /**
   * Each call draws a new UUID when the token is present, so ivy-opensearch-{uid} becomes
   * ivy-opensearch- followed by 36 UUID characters.
   */
  public static String getClusterName(IConfiguration config) {
    final String CLUSTER_NAME_TOKEN = "{uid}";
    String clusterName = config.getOrDefault("SearchEngine.BundledServer.ClusterName");
    if (clusterName.contains(CLUSTER_NAME_TOKEN)) {
      String randomUuid = UUID.randomUUID().toString();
      clusterName = Strings.CS.replace(clusterName, CLUSTER_NAME_TOKEN, randomUuid);
    }
    return clusterName;
  }

  public RuntimeException getBundledServerStartupFailure() {
    return this.bundledServerStartupFailure;
  }

}
