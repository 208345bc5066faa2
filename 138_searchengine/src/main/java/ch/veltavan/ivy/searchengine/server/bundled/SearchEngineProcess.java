/*
 * Launches the bundled OpenSearch server as a child process, watches its console output to report
 * start-up and known failures to BundledSearchEngineServer, and shuts the process tree down again.
 * start builds the command line from SearchEngineProcessConfig, sets JAVA_HOME and, when present,
 * the configuration directory, then hands the merged output to a reader thread, which writes the
 * pid file once the "started" line appears. stopProcess, reached from stop or from the JVM
 * shutdown hook, ends the children and then the process, closes the stream, deletes the pid file
 * and in demo or embedded designer mode removes the data directory. stopOldAlreadyRunning uses the
 * pid file to find and stop a leftover process after a node lock error.
 */
package ch.veltavan.ivy.searchengine.server.bundled;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SystemUtils;

/**
 * Configures the OpenSearch process and starts and stops it.
 */
class SearchEngineProcess {
  private static final String JAVA_EXE = "java.exe";
  private static final String E_PATH_DATA = "-Epath.data=";
  private static final String E_PATH_LOGS = "-Epath.logs=";
  private static final Logger LOGGER = Logger.getLogger(SearchEngineProcess.class);
  private static final Duration STOP_TIMEOUT = Duration.ofSeconds(30);
  // java executable used to recognize an already running search engine process on Windows
  private static Path windowsJrePath = defaultWindowsJrePath();

  private final SearchEngineProcessConfig config;
  private final BundledSearchEngineServer bundledSearchEngineServer;
  private final SearchEnginePidFile pidFile;
  /**
   * Null until start has run; stopProcess checks for null so it also works when start never ran or
   * failed.
   */
  private Process esProcess;
  private ProcessStreamHandler streamHandler;

  SearchEngineProcess(SearchEngineProcessConfig config, BundledSearchEngineServer bundledSearchEngineServer) {
    this.config = config;
    this.bundledSearchEngineServer = bundledSearchEngineServer;
    pidFile = new SearchEnginePidFile(config.getDataPath());
  }

  void start() throws IOException {
    // The hook is registered before the process is created, so a JVM exit during start still
    // reaches stopProcess; each call to start adds one more hook.
    registerShutdownHook();
    this.esProcess = createProcess();
    streamHandler = new ProcessStreamHandler(esProcess.getInputStream());
    streamHandler.start();
    // onExit completes whether the process was stopped or crashed, so onShutdown fires in both
    // cases; a failure of the future or of onShutdown is wrapped and passed to onError.
    esProcess.onExit()
      .thenAccept((p) -> bundledSearchEngineServer.onShutdown())
      .exceptionally(ex -> {
        bundledSearchEngineServer.onError(new Exception(ex));
        return null;
      });
  }

  private Process createProcess() throws IOException {
    Path home = config.getHomePath();
    if(!Files.exists(home)) {
      throw new RuntimeException("Search Engine directory '"+home+"' does not exist.");
    }
    // Merging stderr into stdout lets the single reader thread see error lines such as
    // BindException. Example: home /opt/os and port 9200 give "/opt/os/bin/opensearch
    // -Ehttp.port=9200 -Ecluster.name=... -Epath.data=... -Epath.logs=...".
    var processBuilder = new ProcessBuilder(config.getSearchEngineExecutable(),
            "-Ehttp.port="+config.getHttpPort(),
            "-Ecluster.name="+config.getClusterName(),
            E_PATH_DATA+config.getDataPath().toAbsolutePath(),
            E_PATH_LOGS+config.getLogPath().toAbsolutePath())
        .redirectErrorStream(true);

    Map<String, String> env = processBuilder.environment();
    // Points the start script at the JVM that runs this code (the java.home property).
    env.put("JAVA_HOME", config.getJavaDirectory().getAbsolutePath());

    // The configuration directory is a sibling of home (home/../configuration/opensearch); the
    // variable is set only when opensearch.yml exists there, otherwise it is left unset.
    Path configPath = config.getHomePath().resolve("..").resolve("configuration").resolve("opensearch").toAbsolutePath();
    Path openSearchYaml = configPath.resolve("opensearch.yml");
    if (Files.exists(openSearchYaml)) {
      env.put("OPENSEARCH_PATH_CONF", configPath.toString());
    }

    log(processBuilder);

    return processBuilder.start();
  }

  private static void log(ProcessBuilder processBuilder) {
    LOGGER.debug(() -> processBuilder.command().stream().collect(Collectors.joining(" ")));
  }

  private void registerShutdownHook() {
    Runtime.getRuntime().addShutdownHook(new Thread("Stop Bundled Search Engine Server") {
      @Override
      public void run() {
        stopProcess();
      }
    });
  }

  void stop() {
    stopProcess();
  }

  /**
   * Every failure throws a new NodeLockException with the original lock error as cause. The pid
   * must belong to a live process that is recognized as a search engine process before anything is
   * stopped, so an unrelated process reusing the pid is left alone.
   */
  void stopOldAlreadyRunning(BundledSearchEngineServer.NodeLockException nodeLockEx) throws BundledSearchEngineServer.NodeLockException {
    var otherPidOpt = pidFile.read();
    if (otherPidOpt.isEmpty()) {
      throw new BundledSearchEngineServer.NodeLockException("Cannot stop already running search engine process because pid file is missing", nodeLockEx);
    }
    var otherPid = otherPidOpt.getAsLong();
    Optional<ProcessHandle> processOpt = ProcessHandle.of(otherPid);
    if (processOpt.isEmpty()) {
      throw new BundledSearchEngineServer.NodeLockException("Cannot stop already running search engine process because there is no process with pid '" + otherPidOpt.getAsLong() + "'.", nodeLockEx);
    }
    var process = processOpt.get();
    if (!isSearchEngineProcess(process)) {
      throw new BundledSearchEngineServer.NodeLockException("Cannot stop already running search engine process because the process with pid '" + otherPidOpt.getAsLong() + "' is not an search engine process.", nodeLockEx);
    }
    stopProcess(process);
  }

  private boolean isSearchEngineProcess(ProcessHandle process) {
    // On any other OS this returns false, so stopOldAlreadyRunning always throws there.
    if (SystemUtils.IS_OS_WINDOWS) {
      return isWindowsSearchEngineProcess(process);
    }
    if (SystemUtils.IS_OS_LINUX) {
      return isLinuxSearchEngineProcess(process);
    }
    return false;
  }

  /**
   * Matches the executable against windowsJrePath exactly; if it does not match, it recurses into
   * the child processes and succeeds if any descendant runs that java.exe.
   */
  private boolean isWindowsSearchEngineProcess(ProcessHandle process) {
    Optional<String> commandOpt = process.info().command();
    if (commandOpt.isEmpty()) {
      return false;
    }
    String command = commandOpt.get();
    Path commandPath = Path.of(command);
    Path esExecutable = windowsJrePath;
    if (esExecutable.equals(commandPath)) {
      return true;
    }
    return process.children().anyMatch(this::isWindowsSearchEngineProcess);
  }

  /**
   * Requires a command ending in "/java" plus an -Epath.data= argument equal to this config's
   * absolute data path, so an instance with another data directory is not matched.
   */
  private boolean isLinuxSearchEngineProcess(ProcessHandle process) {
    Optional<String> commandOpt = process.info().command();
    if (commandOpt.isEmpty()) {
      return false;
    }
    String command = commandOpt.get();
    if (!command.endsWith("/java")) {
      return false;
    }
    Optional<String[]> argsOpt = process.info().arguments();
    if (argsOpt.isEmpty()) {
      return false;
    }
    var args = argsOpt.get();
    for (var arg : args) {
      if (isDataArg(arg)) {
        return true;
      }
    }
    return false;
  }

  private boolean isDataArg(String arg) {
    if (arg.startsWith(E_PATH_DATA)) {
      // Example: "-Epath.data=/var/ivy/data" yields /var/ivy/data, compared with the absolute data
      // path in the same form that createProcess writes; Path equality here is textual, without
      // normalization.
      Path dataPath = Path.of(arg.substring(E_PATH_DATA.length()));
      if (config.getDataPath().toAbsolutePath().equals(dataPath)) {
        return true;
      }
    }
    return false;
  }

  private void stopProcess() {
    if (esProcess != null) {
      stopProcess(esProcess.toHandle());
    }
    if (streamHandler != null) {
      streamHandler.stop();
    }
    // The pid file is deleted and cleanup runs even when no process was started.
    pidFile.delete();
    cleanupDataDirectoryIfNeeded();
  }

  /**
   * Children are stopped first, recursively, so descendants are not left behind. onExit is taken
   * before destroy so the exit cannot be missed. A graceful stop waits up to 30 seconds and falls
   * through to a forced kill on timeout; without normal-termination support it kills straight
   * away.
   */
  private void stopProcess(ProcessHandle process) {
    process.children().forEach(this::stopProcess);
    if (process.supportsNormalTermination()) {
      CompletableFuture<ProcessHandle> future = process.onExit();
      process.destroy();
      try {
        future.get(STOP_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS);
        return;
      }
      catch (TimeoutException ex) {
        LOGGER.warn("Cannot stop search engine process within timeout (" + STOP_TIMEOUT.toSeconds() + " seconds). Will kill the process.");
      }
      catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
        throw new RuntimeException(ex);
      }
      catch (ExecutionException ex) {
        throw new RuntimeException("Error during stoping of search engine process", ex);
      }
    }
    // A failed kill is only logged, and an interrupt here restores the flag without throwing,
    // unlike the graceful path.
    var killed = process.onExit();
    process.destroyForcibly();
    try {
      killed.get(STOP_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS);
    }
    catch (TimeoutException | ExecutionException ex) {
      LOGGER.warn("Search engine process did not end after it was killed.");
    }
    catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
  }

  private void cleanupDataDirectoryIfNeeded() {
    // These are the modes in which SearchEngineProcessConfig.dataDir creates a temporary data
    // directory.
    if (EngineMode.isAnyOf(EngineMode.DEMO, EngineMode.DESIGNER_EMBEDDED)) {
      PathUtils.delete(config.getDataPath());
    }
  }

  /**
   * Owns the process output stream. stop closes it and is called both from stopProcess and by the
   * reader thread when it ends, and an IOException from close is ignored.
   */
  private final class ProcessStreamHandler {
    private final InputStream out;

    private ProcessStreamHandler(InputStream out) {
      this.out = out;
    }

    public void start() {
      new OutputReaderThread(out).start();
    }

    public void stop() {
      if (out != null) {
        try {
          out.close();
        }
        catch (IOException e) {
          // ignore
        }
      }
    }
  }

  private final class OutputReaderThread extends Thread
  {
    private final BufferedReader reader;

    private OutputReaderThread(InputStream inputStream)
    {
      this.reader = new BufferedReader(new InputStreamReader(inputStream));
    }

    @Override
    public void run()
    {
      try {
        // Reading ends at end of stream, on interrupt, or at the first line that analyzeLine
        // treats as decisive; after that no further output is read.
        while (!isInterrupted()) {
          String line = reader.readLine();
          if (line == null) {
            break;
          }
          if (analyzeLine(line)) {
            break;
          }
        }
      } catch (IOException ex) {
        LOGGER.error("Error while reading stream", ex);
      } finally {
        streamHandler.stop();
      }
    }

    private boolean analyzeLine(String line)
    {
      LOGGER.debug("OpenSearch > " + line);
      bundledSearchEngineServer.log(line);
      // Example: a line such as "[INFO ][o.o.n.Node] [node-1] started" ends with "] started". The
      // pid file is written only here, so stopOldAlreadyRunning can find only a process that fully
      // started.
      if (line.endsWith("] started")) {
        pidFile.create(esProcess.toHandle());
        bundledSearchEngineServer.onRunning();
        return true;
      }
      // Each pattern reports its own error and stops reading. The checks run in order, so a line
      // that matches several patterns reports only the first one.
      if (line.contains("java.lang.IllegalStateException: failed to obtain node locks")) {
        bundledSearchEngineServer.onNodeLockError();
        return true;
      }
      if (line.contains("java.net.BindException")) {
        bundledSearchEngineServer.onBindError();
        return true;
      }
      if (line.contains("Index patterns must not be null or empty; got null")) {
        bundledSearchEngineServer.onOldIndexError();
        return true;
      }
      return false;
    }
  }

  /**
   * Keeps only the parent directory of the given path and appends java.exe. For example,
   * C:\jre\bin\javaw.exe becomes C:\jre\bin\java.exe. The path must have a parent.
   */
  static void setWindowsJrePath(Path path) {
    path = path.getParent().resolve(JAVA_EXE);
    windowsJrePath = path;
  }

  static void resetWindowsJrePath() {
    windowsJrePath = defaultWindowsJrePath();
  }

  private static Path defaultWindowsJrePath() {
    // Resolved against the current working directory at call time, giving <cwd>/jre/bin/java.exe.
    return Path.of("").toAbsolutePath().resolve("jre").resolve("bin").resolve(JAVA_EXE);
  }
}
