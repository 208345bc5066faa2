/*
 * Tracks the lifecycle of one Elasticsearch process through a state machine guarded by this
 * object's monitor. start and stop switch to a transitional state, tell the process to act, and
 * then wait on the monitor until a process callback moves the state on or two minutes pass. The
 * process reports back through onRunning, onShutdown and the error callbacks, which record an
 * error where one applies and wake the waiting threads. A stored error is rethrown as a new
 * exception from the waiting caller's thread, so its stack trace shows where start or stop was
 * called.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeoutException;

/**
 * A bundled ElasticSearch server process and its lifecycle state.
 */
public final class BundledElasticSearchServer {

  private static final Logger LOGGER = Logger.getClassLogger(BundledElasticSearchServer.class);
  private static final Duration TIMEOUT = Duration.of(2, ChronoUnit.MINUTES);

  private enum State { STOPPED, STARTING, RUNNING, STOPPING, ERROR }

  private State state = State.STOPPED;
  /**
   * Set whenever state becomes ERROR; checkState rethrows it later.
   */
  private Exception error;
  private final ElasticsearchProcess elasticsearchProcess;
  private final ElasticsearchProcessConfig config;

  BundledElasticSearchServer(ElasticsearchProcessConfig config) {
    this.config = config;
    this.elasticsearchProcess = new ElasticsearchProcess(config, this);
  }

  public synchronized boolean isRunning() {
    if (state == State.RUNNING) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Allowed only from STOPPED. If launching the process fails, the state returns to STOPPED so
   * that start can be tried again. Otherwise it blocks until the process leaves STARTING.
   */
  synchronized void start() throws Exception {
    LOGGER.info("Start Elasticsearch server on port {0,number,#} with cluster name ''{1}''.", config.getHttpPort(), config.getClusterName());

    checkState(State.STOPPED);
    try {
      startProcess();
    } catch (Exception ex) {
      state = State.STOPPED;
      throw ex;
    }
    waitUntilRunning();
  }

  synchronized void stop() throws Exception {
    // Stopping a stopped server does nothing. Any state but RUNNING throws; in ERROR the process
    // is told to stop and the stored error is rethrown.
    if (state == State.STOPPED) {
      return;
    }
    if (state == State.ERROR) {
      elasticsearchProcess.stop();
    }
    checkState(State.RUNNING);
    sendStop();
    waitUntilStopped();
  }

  void stopOldAlreadyRunning(NodeLockException nodeLockEx) throws NodeLockException {
    elasticsearchProcess.stopOldAlreadyRunning(nodeLockEx);
  }

  private void startProcess() throws IOException {
    state = State.STARTING;
    elasticsearchProcess.start();
  }

  private void waitUntilRunning() throws Exception {
    waitUntilStateIsNoMore(State.STARTING);
    checkState(State.RUNNING);
  }

  private void sendStop() {
    state = State.STOPPING;
    elasticsearchProcess.stop();
  }

  private void waitUntilStopped() throws Exception {
    waitUntilStateIsNoMore(State.STOPPING);
    checkState(State.STOPPED);
  }

  /**
   * Ignored unless STARTING, so a late running signal cannot overwrite STOPPING or ERROR.
   */
  synchronized void onRunning() {
    if (state == State.STARTING) {
      state = State.RUNNING;
      this.notifyAll();
    }
  }

  /**
   * Keeps ERROR, so the recorded failure is not lost when the process exits after reporting it.
   */
  synchronized void onShutdown() {
    if (state == State.ERROR) {
      return;
    }
    state = State.STOPPED;
    this.notifyAll();
  }

  synchronized void onError(Exception err) {
    error = err;
    state = State.ERROR;
    this.notifyAll();
  }

  synchronized void onBindError() {
    error = new BindException("Could not bind http port [" + config.getHttpPort() + "]");
    state = State.ERROR;
    this.notifyAll();
  }

  synchronized void onOldIndexError() {
    error = new OldIndexException();
    state = State.ERROR;
    this.notifyAll();
  }

  synchronized void onNodeLockError() {
    error = new NodeLockException();
    state = State.ERROR;
    this.notifyAll();
  }

  /**
   * Runs while holding the monitor; wait releases it so that callbacks can change the state. The
   * remaining time is recomputed on each pass because wait can return early on a notify or
   * spuriously: after 90 s already spent, the next wait is at most 30 s. On timeout the state
   * becomes ERROR, and the same exception is stored and thrown.
   */
  private void waitUntilStateIsNoMore(State waitState) throws Exception {
    long start = System.currentTimeMillis();
    while (state == waitState) {
      long timeout = TIMEOUT.toMillis() - (System.currentTimeMillis() - start);
      if (timeout > 0) {
        this.wait(timeout);
      } else {
        state = State.ERROR;
        this.error = new TimeoutException("Bundled ElasticSearch server has not reached state " + waitState + " within timeout (" + TIMEOUT.toMinutes() + " minutes))");
        throw this.error;
      }
    }
  }

  /**
   * ERROR is checked first, so the stored cause is thrown instead of a generic state mismatch.
   */
  private void checkState(State expectedState) throws Exception {
    if (state == State.ERROR) {
      rethrowErrorWithCallstackOfCurrentThread();
    }
    if (state != expectedState) {
      throw new IllegalStateException("State should be " + expectedState + " but is " + state);
    }
  }

  /**
   * NodeLockException, OldIndexException and BindException keep their type, so callers such as
   * BundledServer can catch them and retry. Any other error is wrapped in a plain Exception, with
   * the original as its cause.
   */
  private void rethrowErrorWithCallstackOfCurrentThread() throws Exception {
    if (this.error instanceof NodeLockException) {
      final NodeLockException nodeLockEx = (NodeLockException)this.error;
      throw new NodeLockException(nodeLockEx);
    }
    if (this.error instanceof OldIndexException) {
      final OldIndexException oldIndexEx = (OldIndexException)this.error;
      throw new OldIndexException(oldIndexEx);
    }
    if (this.error instanceof BindException) {
      final BindException bindEx = (BindException)this.error;
      final BindException newBindEx = new BindException(bindEx.getMessage());
      newBindEx.initCause(bindEx);
      throw newBindEx;
    }
    throw new Exception(this.error.getMessage(), this.error);
  }

  public File getDataDirectory() {
    return config.getDataPath();
  }

  public static void setWindowsJrePath(Path path) {
    ElasticsearchProcess.setWindowsJrePath(path);
  }

  public static void resetWindowsJrePath() {
    ElasticsearchProcess.resetWindowsJrePath();
  }

  /**
   * Unchecked, so the process callbacks and BundledServer's retry loop can pass it without
   * declaring it; the copy constructor chains the original as cause.
   */
  public static class OldIndexException extends RuntimeException {

    public OldIndexException() {
    }

    public OldIndexException(OldIndexException cause) {
      super(cause.getMessage(), cause);
    }
  }

  public static class NodeLockException extends RuntimeException {

    NodeLockException() {
      super("The node is locked. Maybe an old ElasicSearch process is still running.");
    }

    public NodeLockException(NodeLockException cause) {
      super(cause.getMessage(), cause);
    }

    public NodeLockException(String message, NodeLockException cause) {
      super(message, cause);
    }
  }
}
