/*
 * Owns the single bundled Elasticsearch instance and its Jest client. start launches the server on
 * a background thread unless the lazy rules apply, while getClient blocks its callers on this
 * monitor until the starter thread reports success or failure, first launching that thread if
 * nothing has started. The starter retries port clashes, outdated data and node locks, then runs
 * either the sanity check or the template install, and records any failure for getClient to
 * rethrow. stop shuts down the process and the client and resets the state, so a later getClient
 * starts again.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.JestElasticSearchServer;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.SanityChecker;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.performance.restricted.PerformanceLogger;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.net.NetworkUtil;

import io.searchbox.client.JestClient;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Server that uses the bundled elastic search to startup, provide {@link #getClient()} and shutdown the server.</br> </br>
 * The server can also be lazily initialized by activating the flag {@value #LAZY_START_KEY}.</br>
 * Use {@link #start(SanityChecker, boolean)} or {@link #getClient()} to perform the actual (lazy) startup.</br>
 */
@Singleton
public class BundledServer implements IElasticsearchServer {

  /**
   * If true then Elasticsearch server is lazily started. Otherwise it is started immediately.
   */
  public static final String LAZY_START_KEY = "Elasticsearch.BundledServer.LazyStart";
  
  /**
   * STARTED is set after both success and failure; bundledServerStartupFailure tells them apart.
   */
  private enum State { STOPPED, STARTING, STARTED }

  private static final Logger LOGGER = Logger.getLogger(BundledServer.class);

  private final ServerConfig config;
  private final IFileAccess fileAccess;
  private final LongSupplier systemDatabaseIdSupplier;

  private BundledElasticSearchServer bundledServer;
  private RuntimeException bundledServerStartupFailure;
  private JestClient client;
  private SanityChecker sanityChecker;
  private State state = State.STOPPED;

  @Inject
  public BundledServer(ServerConfig config, IFileAccess fileAccess, ISystemDatabasePersistencyService systemDatabase) {
    // Reads the system database id on demand; it later fills the {uid} placeholder of the cluster
    // name.
    this(config, fileAccess, () -> ((DatabasePersistencyService)systemDatabase).getId());
  }

  BundledServer(ServerConfig config, IFileAccess fileAccess, LongSupplier systemDatabaseIdSupplier) {
    this.config = config;
    this.fileAccess = fileAccess;
    this.systemDatabaseIdSupplier = systemDatabaseIdSupplier;
  }

  /**
   * Blocks until startup has finished, and throws the stored startup failure instead of returning
   * a client.
   */
  @Override
  public synchronized JestClient getClient() {
    this.ensureElasticSearchServerStarted();
    return this.client;
  }

  public synchronized boolean isRunning() {
    return this.bundledServer != null && this.bundledServer.isRunning();
  }

  /**
   * Stores the checker for the starter thread. When the start is lazy, nothing starts until the
   * first getClient, and that start installs the template instead of running the full sanity
   * check.
   */
  @Override
  public synchronized void start(SanityChecker sanity, boolean hasBusinessData) {
    this.sanityChecker = sanity;
    if (isLazy(hasBusinessData)) {
      return;
    }
    start(this::checkSanity);
  }

  /**
   * Callers hold the monitor, and mustStart moves STOPPED to STARTING, so only one starter thread
   * is launched even when several callers arrive.
   */
  private void start(Runnable sanityCheck) {
    if(mustStart()) {
      Runnable starter = createStarterWith(sanityCheck);
      Thread starterThread = new Thread(starter, "elasticsearch-server-starter");
      starterThread.start();
    }
  }

  /**
   * Any Throwable, including one from the sanity check, is wrapped and stored before the waiting
   * threads are woken. The finally step wakes them on failure too, so getClient callers are
   * released and see the failure.
   */
  private Runnable createStarterWith(Runnable sanityCheck) {
    return () -> {
      PerformanceLogger.Handle handle = PerformanceLogger.create("elasticsearch").start();
      try {
        startBundledServer();
        sanityCheck.run();
        notifyStarted();
      } catch (Throwable th) {
        RuntimeException startupEx = new RuntimeException("Could not start bundled elasticsearch server", th);
        setStartupFailure(startupEx);
        LOGGER.error(startupEx.getMessage(), startupEx);
      } finally {
        notifyStarted();
        handle.finish("Starting embedded Elasticsearch server");
      }
    };
  }

  /**
   * Cleanup runs in finally, so the client is closed and the state reset even when stopping the
   * process throws. Clearing the failure lets a later getClient try a fresh start.
   */
  @Override
  public synchronized void stop() throws Exception {
    try {
      if (this.bundledServer != null) {
        this.bundledServer.stop();
      }
    } finally {
      if (this.client != null) {
        try {
          this.client.close();
        } catch (IOException ex) {
          LOGGER.debug("Could not stop jest client", ex);
        }
        this.client = null;
      }
      this.state = State.STOPPED;
      this.bundledServerStartupFailure = null;
    }
  }

  /**
   * The start is lazy only when the setting is not explicitly false and a raw engine has no
   * business data; a raw engine with business data starts at once.
   */
  private static boolean isLazy(boolean hasBusinessData) {
    if(Boolean.FALSE.equals(IConfiguration.instance().getOrDefault(LAZY_START_KEY, boolean.class))) {
      return false;
    }
    if (EngineMode.isRawEngine() && !hasBusinessData) {
      return true;
    }
    return false;
  }

  private boolean mustStart() {
    if(state == State.STOPPED) {
      state = State.STARTING;
      return true;
    }
    return false;
  }
  
  private synchronized void notifyStarted() {
    state = State.STARTED;
    notifyAll();
  }

  private synchronized void setStartupFailure(RuntimeException ex) {
    this.bundledServerStartupFailure = ex;
  }

  /**
   * Loops until one attempt succeeds, and each attempt creates a new process. A bind clash on an
   * AUTO port retries on a newly found port: the sixth clash makes bindRetry 6 and throws, so
   * there are at most six attempts, while a fixed port fails at once. An outdated index deletes
   * the data directory once and retries. A node lock kills the old process and retries at most
   * twice. Any other exception ends the loop.
   */
  private void startBundledServer() throws Exception {
    int bindRetry = 0;
    int nodeLockRetry = 0;
    boolean deleteDataDone = false;
    int httpPort = -1;
    while (true) {
      try {
        httpPort = this.httpPort();
        this.tryToStartBundledServer(httpPort);
        return;
      } catch (BindException ex) {
        if (this.isAutoPort()) {
          ++bindRetry;
          if (bindRetry > 5) {
            throw ex;
          }
          LOGGER.warn("Cannot start ElasticSearch because port '" + httpPort + "' is already bound. I try to restart with another port.");
        } else {
          throw ex;
        }
      } catch (BundledElasticSearchServer.OldIndexException ex) {
        if (deleteDataDone) {
          throw ex;
        }
        LOGGER.warn("Cannot start ElasticSearch because data directory is outdated. I remove data directory and try to restart.");
        this.deleteData();
        deleteDataDone = true;
      } catch (BundledElasticSearchServer.NodeLockException ex) {
        ++nodeLockRetry;
        if (nodeLockRetry > 2 || this.bundledServer == null) {
          throw ex;
        }
        LOGGER.warn("Cannot start ElasticSearch bacause node is locked. Maybe an old ElasticSearch process is still running. I try to kill the old process and restart.");
        this.bundledServer.stopOldAlreadyRunning(ex);
      }
    }
  }

  /**
   * AUTO, in any letter case, asks NetworkUtil for a free port starting at 19200. Any other value
   * must parse as an integer, or Integer.parseInt throws NumberFormatException.
   */
  private int httpPort() throws IOException {
    if (this.isAutoPort()) {
      return NetworkUtil.findFreePort(19200, 100);
    }
    return Integer.parseInt(this.config.getBundledServerPort());
  }

  private boolean isAutoPort() {
    return "AUTO".equalsIgnoreCase(this.config.getBundledServerPort());
  }

  /**
   * Uses the data directory of the most recently created process, so it needs an earlier attempt
   * to have set bundledServer.
   */
  private void deleteData() {
    File dataDirectory = this.bundledServer.getDataDirectory();
    FileUtils.deleteQuietly(dataDirectory);
  }

  /**
   * The order matters. The URL is published only after the process reports running, the client is
   * created from that URL, and the method waits for cluster health before returning to the
   * starter.
   */
  private synchronized void tryToStartBundledServer(int httpPort) throws Exception {
    String clusterName = this.calculateClusterName();
    ElasticsearchProcessConfig processConfig = new ElasticsearchProcessConfig(this.fileAccess, httpPort, clusterName);
    this.bundledServer = new BundledElasticSearchServer(processConfig);
    this.bundledServer.start();
    this.config.setBundledServerUrl("http://localhost:" + httpPort);
    this.client = this.config.getJestClientFactory().create();
    new JestElasticSearchServer(this.client, this.config.getIndexNamePrefix()).waitOnClusterHealth();
  }

  private String calculateClusterName() {
    // Math.abs drops the sign of the database id; an id of -42 yields "42".
    return getClusterName(IConfiguration.instance(), () -> String.valueOf(Math.abs(this.systemDatabaseIdSupplier.getAsLong())));
  }

  /**
   * Calculates the actual cluster name by evaluating the configuration property
   * Elasticsearch.BundledServer.ClusterName. The {uid} placeholder in the name will be replaced by the provided uid
   * supplier.
   * 
   * @param config to extract the cluster name from
   * @param uidSupplier for the {uid} placeholder
   * @return the concrete cluster name
   */
  public static String getClusterName(IConfiguration config, Supplier<String> uidSupplier) {
    // Every occurrence of the token is replaced, and the supplier is called only when the token
    // appears: "ivy-{uid}" with uid 42 gives "ivy-42".
    String token = "{uid}";
    String clusterName = config.getOrDefault("Elasticsearch.BundledServer.ClusterName");
    if (clusterName.contains(token)) {
      clusterName = StringUtils.replace(clusterName, token, uidSupplier.get());
    }
    return clusterName;
  }

  /**
   * Must run holding the monitor, because wait releases it so that the starter thread can enter
   * notifyStarted. The loop rechecks the state because wait may return spuriously, and STOPPED
   * triggers a start that installs the template. An interrupt restores the flag and aborts with
   * IvyRuntimeException.
   */
  private void ensureElasticSearchServerStarted() {
    while(state == State.STOPPED || state == State.STARTING) {
      if(state == State.STOPPED) {
        start(this::installTemplate);
      }
      try {
        this.wait();
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
        throw new IvyRuntimeException("Could not start bundled elasticsearch server", ex);
      }
    }
    if(this.bundledServerStartupFailure != null) {
      throw this.bundledServerStartupFailure;
    }
  }

  /**
   * Synchronized so it reads client under the same monitor under which tryToStartBundledServer
   * wrote it.
   */
  private synchronized void checkSanity() {
    this.sanityChecker.check(this.client, this.config.getIndexNamePrefix());
  }

  private synchronized void installTemplate() {
    this.sanityChecker.installTemplate(this.client, this.config.getIndexNamePrefix());
  }

}
