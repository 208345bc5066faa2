/*
 * Tracks the life cycle of one OpenSearch process with a small state machine and lets callers
 * block until a start or stop finishes. start and stop hold the object's monitor, set STARTING or
 * STOPPING, hand the work to SearchEngineProcess and then wait. SearchEngineProcess reports back
 * through the package-private on* callbacks, which set the new state and call notifyAll. An error
 * reported by a callback is stored and rethrown on the waiting thread by checkState. Process
 * output gathered through log is attached to timeout and wrong-state messages.
 */
package ch.veltavan.ivy.searchengine.server.bundled;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

/**
 * Represents an (internal) OpenSearch server that runs as a process.
 *
 */
public final class BundledSearchEngineServer {

  private enum State {STOPPED, STARTING, RUNNING, STOPPING, ERROR}

  private static final Logger LOGGER = Logger.getClassLogger(BundledSearchEngineServer.class);
  /**
   * The two minutes are a total per wait, not per wake-up, because waitUntilStateIsNoMore
   * subtracts the time already spent.
   */
  private static final Duration TIMEOUT = Duration.of(2, ChronoUnit.MINUTES);

  private State state = State.STOPPED;
  private Exception error;
  /**
   * Lines are appended by log() and never cleared, so messages include all output since this
   * instance was created.
   */
  private final List<String> log = new ArrayList<>();
  private final SearchEngineProcess searchEngineProcess;
  private final SearchEngineProcessConfig config;

  public BundledSearchEngineServer(SearchEngineProcessConfig config) {
    this.config = config;
    searchEngineProcess = new SearchEngineProcess(config, this);
  }

  /**
   * Only RUNNING counts, so STARTING and STOPPING both report false.
   */
  public boolean isRunning() {
    if (state == State.RUNNING) {
      return true;
    }
    return false;
  }

  /**
   * Only allowed from STOPPED. If launching the process throws, the state returns to STOPPED so a
   * new attempt is possible. An error reported later leaves ERROR in place and is thrown by
   * waitUntilRunning.
   */
  public synchronized void start() throws Exception {
    LOGGER.info("Start Search Engine server on port {0,number,#} with cluster name ''{1}''.", config.getHttpPort(), config.getClusterName());
    checkState(State.STOPPED);
    try {
      startProcess();
    } catch (Exception ex) {
      state = State.STOPPED;
      throw ex;
    }
    waitUntilRunning();
  }

  /**
   * Stopping an already stopped server does nothing. In ERROR, the process is told to stop and
   * checkState rethrows the stored error.
   */
  public synchronized void stop() throws Exception {
    if (state==State.STOPPED) {
      return;
    }
    if (state==State.ERROR) {
      searchEngineProcess.stop();
    }
    // Waiting releases the monitor, so a second stop that arrives while the state is STOPPING
    // fails here with IllegalStateException.
    checkState(State.RUNNING, State.STARTING);
    sendStop();
    waitUntilStopped();
  }

  void stopOldAlreadyRunning(NodeLockException nodeLockEx) throws NodeLockException {
    searchEngineProcess.stopOldAlreadyRunning(nodeLockEx);
  }

  void log(String line) {
    log.add(line);
  }

  private void startProcess() throws IOException {
    state = State.STARTING;
    searchEngineProcess.start();
  }

  private void waitUntilRunning() throws Exception {
    waitUntilStateIsNoMore(State.STARTING);
    checkState(State.RUNNING);
  }

  private void sendStop() {
    state = State.STOPPING;
    searchEngineProcess.stop();
  }

  private void waitUntilStopped() throws Exception {
    waitUntilStateIsNoMore(State.STOPPING);
    checkState(State.STOPPED);
  }

  /**
   * Ignored unless the state is STARTING, so a late running report cannot overwrite STOPPING or
   * ERROR.
   */
  synchronized void onRunning() {
    if (state==State.STARTING) {
      state = State.RUNNING;
      notifyAll();
    }
  }

  /**
   * ERROR is kept so the stored error survives the process exit. Any other state becomes STOPPED,
   * including STARTING, in which case waitUntilRunning then throws IllegalStateException.
   */
  synchronized void onShutdown() {
    if (state==State.ERROR) {
      return;
    }
    state = State.STOPPED;
    notifyAll();
  }

  synchronized void onError(Exception err) {
    error = err;
    state = State.ERROR;
    notifyAll();
  }

  synchronized void onBindError() {
    error = new BindException("Could not bind http port ["+config.getHttpPort() + "]");
    state = State.ERROR;
    notifyAll();
  }

  synchronized void onOldIndexError() {
    error = new OldIndexException();
    state = State.ERROR;
    notifyAll();
  }

  synchronized void onNodeLockError() {
    error = new NodeLockException();
    state = State.ERROR;
    notifyAll();
  }

  /**
   * Must run while holding the monitor, because wait requires it, and both callers are
   * synchronized. The loop rechecks the state after every wake-up and recomputes the remaining
   * time. For example, after waking at 30 seconds the next wait is 90 seconds. On timeout the
   * state becomes ERROR, so later checks rethrow the TimeoutException.
   */
  private void waitUntilStateIsNoMore(State waitState) throws Exception {
    long start = System.currentTimeMillis();
    while (state==waitState) {
      long timeout = TIMEOUT.toMillis() - (System.currentTimeMillis() - start);
      if (timeout <= 0) {
        state = State.ERROR;
        String output = processLog();
        error = new TimeoutException("Bundled Search Engine server has not reached state "+waitState + " within timeout ("+TIMEOUT.toMinutes()+" minutes))\n" + output);
        throw error;
      }
      this.wait(timeout);
    }
  }

  private String processLog() {
    return log.stream().collect(Collectors.joining("\n"));
  }

  /**
   * ERROR takes precedence over the expected states. Any other unexpected state raises
   * IllegalStateException with the collected process output.
   */
  private void checkState(State ...expectedStates) throws Exception {
    if (state==State.ERROR) {
      rethrowErrorWithCallstackOfCurrentThread();
    }
    Set<State> states = Set.of(expectedStates);
    if (!states.contains(state)) {
      var output = log.stream().collect(Collectors.joining("\n"));
      throw new IllegalStateException("State should be "+states+" but is " + state + "\n" + output);
    }
  }

  /**
   * Wraps the stored error in a new exception of the same kind, so the stack trace shows the
   * thread that called start or stop while the original stays as the cause. Other error types
   * become a plain Exception.
   */
  private void rethrowErrorWithCallstackOfCurrentThread() throws Exception {
    if (this.error instanceof NodeLockException nodeLockEx) {
      throw new NodeLockException(nodeLockEx);
    }
    if (this.error instanceof OldIndexException oldIndexEx) {
      throw new OldIndexException(oldIndexEx);
    }
    else if (this.error instanceof BindException bindEx) {
      var newBindEx = new BindException(bindEx.getMessage());
      newBindEx.initCause(bindEx);
      throw newBindEx;
    }
    throw new Exception(this.error.getMessage(), this.error);
  }

  public Path getDataDirectory() {
    return config.getDataPath();
  }

  public Path getLogDirectory() {
    return config.getLogPath();
  }

  public static void setWindowsJrePath(Path path) {
    SearchEngineProcess.setWindowsJrePath(path);
  }

  public static void resetWindowsJrePath() {
    SearchEngineProcess.resetWindowsJrePath();
  }

  /**
   * BundledServer reacts to this by deleting the data directory once and trying again.
   */
  public static class OldIndexException extends RuntimeException {

    public OldIndexException() {
      super();
    }

    public OldIndexException(OldIndexException cause) {
      super(cause.getMessage(), cause);
    }
  }

  /**
   * BundledServer reacts to this by stopping the old process and retrying, at most twice.
   */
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
