/*
 * Starts a bundled Elasticsearch server as a child process, watches its merged console output to
 * learn how startup ended, and stops it again, including a copy left running by an earlier run.
 * start registers a JVM shutdown hook, launches the process and hands its output to a reader
 * thread. That thread reports the outcome to BundledElasticSearchServer and, on success, writes
 * the pid file. stopOldAlreadyRunning later reads that pid file to find and end such a leftover
 * process. Both stop paths end child processes first, try normal termination and then force a
 * kill, and delete the data directory in the demo and embedded designer modes.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;

class ElasticsearchProcess
{
  private static final String JAVA_EXE = "java.exe";

  /**
   * createProcess writes this prefix and isDataArg parses it back, so the two must stay identical
   * for the Linux process check to match.
   */
  private static final String E_PATH_DATA = "-Epath.data=";

  private static final Logger LOGGER = Logger.getLogger(ElasticsearchProcess.class);

  /**
   * Applied once to the graceful phase and once to the forced kill, so stopping one process can
   * wait up to 60 seconds.
   */
  private static final Duration STOP_TIMEOUT = Duration.ofSeconds(30);

  /**
   * Static and shared by every instance; isWindowsElasticSearchProcess compares process commands
   * against it.
   */
  private static Path windowsJrePath = defaultWindowsJrePath();

  private final ElasticsearchProcessConfig config;
  private final BundledElasticSearchServer bundledElasticSearchServer;
  private final ElasticsearchPidFile pidFile;

  /**
   * Stays null until createProcess succeeds; stopProcess checks for null because the shutdown hook
   * can run even if the launch failed.
   */
  private Process esProcess;
  private ProcessStreamHandler streamHandler;

  ElasticsearchProcess(ElasticsearchProcessConfig config, BundledElasticSearchServer bundledElasticSearchServer)
  {
    this.config = config;
    this.bundledElasticSearchServer = bundledElasticSearchServer;
    this.pidFile = new ElasticsearchPidFile(config.getDataPath().toPath());
  }

  void start() throws IOException
  {
    // The hook is registered before the launch, so a JVM exit during startup still stops the
    // process and cleans up.
    registerShutdownHook();

    esProcess = createProcess();
    streamHandler = new ProcessStreamHandler(esProcess.getInputStream());
    streamHandler.start();

    // exceptionally is attached to the thenAccept stage, so an exception thrown by onShutdown is
    // also reported through onError.
    esProcess.onExit()
      .thenAccept( p -> {
          bundledElasticSearchServer.onShutdown();
      })
      .exceptionally( ex ->  {
        bundledElasticSearchServer.onError(new Exception(ex));
        return null;
      });
  }

  /**
   * Fails with a RuntimeException when the Elasticsearch home is missing; that check also
   * guarantees the plugins directory's parent exists.
   */
  private Process createProcess() throws IOException
  {
    var home = config.getHomePath();
    if (!home.exists())
    {
      throw new RuntimeException("Elasticsearch directory '"+home+"' does not exist.");
    }

    ensurePluginsDirExists();

    // redirectErrorStream merges stderr into stdout, so the reader thread also sees the stack
    // traces that analyzeLine looks for.
    ProcessBuilder processBuilder = new ProcessBuilder(
      config.getElasticsearchExecutable(),
      "-Ehttp.port="+ config.getHttpPort(),
      "-Ecluster.name="+ config.getClusterName(),
      E_PATH_DATA + config.getDataPath().getAbsolutePath())
        .redirectErrorStream(true);

    Map<String, String> env = processBuilder.environment();
    // Points JAVA_HOME at the JVM running this code, so Elasticsearch runs on the same runtime.
    env.put("JAVA_HOME", config.getJavaDirectory().getAbsolutePath());

    log(processBuilder);
    return processBuilder.start();
  }

  private void ensurePluginsDirExists() throws IOException
  {
    var pluginsDir = config.getHomePath().toPath().resolve("plugins");
    if (!Files.exists(pluginsDir))
    {
      Files.createDirectory(pluginsDir);
    }
  }

  private static void log(ProcessBuilder processBuilder)
  {
    // The command is joined inside a supplier, so the string is built by the logger only when it
    // needs it.
    LOGGER.debug(() -> processBuilder.command()
      .stream()
      .collect(Collectors.joining(" ")));
  }

  private void registerShutdownHook()
  {
    Runtime.getRuntime().addShutdownHook(new Thread("Stop Bundled Elasticsearch Server")
    {
      @Override
      public void run()
      {
        stopProcess();
      }
    });
  }

  void stop()
  {
    stopProcess();
  }

  /**
   * Each failure throws a new NodeLockException that keeps the original lock error as its cause:
   * no pid in the pid file, no live process with that pid, or a process that does not look like
   * this server's Elasticsearch.
   */
  void stopOldAlreadyRunning(BundledElasticSearchServer.NodeLockException nodeLockEx) throws BundledElasticSearchServer.NodeLockException
  {
    var otherPidOpt = pidFile.read();
    if (otherPidOpt.isEmpty())
    {
      throw new BundledElasticSearchServer.NodeLockException("Cannot stop already running Elasticsearch process because pid file is missing", nodeLockEx);
    }
    var otherPid = otherPidOpt.getAsLong();
    var processOpt = ProcessHandle.of(otherPid);
    if (processOpt.isEmpty())
    {
      throw new BundledElasticSearchServer.NodeLockException("Cannot stop already running Elasticsearch process because there is no process with pid '"+otherPid+"'.", nodeLockEx);
    }

    var process = processOpt.get();
    if (!isElasticSearchProcess(process))
    {
      throw new BundledElasticSearchServer.NodeLockException("Cannot stop already running Elasticsearch process because the process with pid '"+otherPid+"' is not an Elasticsearch process.", nodeLockEx);
    }
    stopProcess(process);
  }

  /**
   * Only Windows and Linux are recognised, so on any other system stopOldAlreadyRunning always
   * throws.
   */
  private boolean isElasticSearchProcess(ProcessHandle process)
  {
    if (SystemUtils.IS_OS_WINDOWS)
    {
      return isWindowsElasticSearchProcess(process);
    }
    if (SystemUtils.IS_OS_LINUX)
    {
      return isLinuxElasticSearchProcess(process);
    }
    return false;
  }

  /**
   * A process matches when its command path equals windowsJrePath exactly, or when any descendant
   * does.
   */
  private boolean isWindowsElasticSearchProcess(ProcessHandle process)
  {
    var commandOpt = process.info().command();
    if (commandOpt.isEmpty())
    {
      return false;
    }
    var command = commandOpt.get();
    var commandPath = Path.of(command);
    var esExecutable = windowsJrePath;
    if (esExecutable.equals(commandPath))
    {
      return true;
    }

    // The recursion is needed because the recorded pid is the launcher's, and on Windows the
    // launcher is elasticsearch.bat, which is not itself the Java process.
    return process.children()
      .anyMatch(this::isWindowsElasticSearchProcess);
  }

  /**
   * A process matches only when its command ends in "/java" and one of its arguments names this
   * instance's data path.
   */
  private boolean isLinuxElasticSearchProcess(ProcessHandle process)
  {
    var commandOpt = process.info().command();
    if (commandOpt.isEmpty())
    {
      return false;
    }
    var command = commandOpt.get();
    if (!command.endsWith("/java"))
    {
      return false;
    }

    var argsOpt = process.info().arguments();
    if (argsOpt.isEmpty())
    {
      return false;
    }

    for (String arg : argsOpt.get())
    {
      if (isDataArg(arg))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares paths textually, without normalising them. With a data path of /var/es-data,
   * "-Epath.data=/var/es-data" matches, but "-Epath.data=/var/./es-data" does not.
   */
  private boolean isDataArg(String arg)
  {
    if (arg.startsWith(E_PATH_DATA))
    {
      var dataPath = Path.of(arg.substring(E_PATH_DATA.length()));
      if (config.getDataPath().toPath().toAbsolutePath().equals(dataPath))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Reached from stop and from the shutdown hook, so it can run twice; each step either checks for
   * null or tolerates repetition.
   */
  private void stopProcess()
  {
    if (esProcess != null)
    {
      stopProcess(esProcess.toHandle());
    }

    if (streamHandler != null)
    {
      streamHandler.stop();
    }

    cleanupDataDirectoryIfNeeded();
  }

  /**
   * Children are ended first, depth first, so grandchildren are not left behind once their parent
   * has gone. The onExit future is taken before destroy, so an exit that happens at once is still
   * observed.
   */
  private void stopProcess(ProcessHandle process)
  {
    process.children().forEach(this::stopProcess);

    if (process.supportsNormalTermination())
    {
      var future = process.onExit();
      process.destroy();
      try
      {
        future.get(STOP_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS);
        return;
      }
      catch (TimeoutException ex)
      {
        LOGGER.warn("Cannot stop ElasticSearch process within timeout ("+STOP_TIMEOUT.toSeconds()+" seconds). Will kill the process.");
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
        // An interrupt during the graceful wait aborts the stop with an exception. An interrupt
        // during the kill wait below only restores the interrupt flag.
        throw new RuntimeException(ex);
      }
      catch (ExecutionException ex)
      {
        throw new RuntimeException("Error during stoping of ElasticSearch process", ex);
      }
    }
    // Reached when normal termination is unsupported or timed out.
    var killed = process.onExit();
    process.destroyForcibly();
    try
    {
      killed.get(STOP_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS);
    }
    catch (TimeoutException | ExecutionException ex)
    {
      LOGGER.warn("ElasticSearch process did not end after it was killed.");
    }
    catch (InterruptedException ex)
    {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Only these two modes delete the data, because ElasticsearchProcessConfig gives them a fresh
   * random directory under java.io.tmpdir.
   */
  private void cleanupDataDirectoryIfNeeded()
  {
    if (EngineMode.isAnyOf(EngineMode.DEMO, EngineMode.DESIGNER_EMBEDDED))
    {
      try
      {
        FileUtils.deleteDirectory(config.getDataPath());
      }
      catch (IOException ex)
      {}
    }
  }

  private final class ProcessStreamHandler
  {
    private final InputStream out;

    private ProcessStreamHandler(InputStream out)
    {
      this.out = out;
    }

    public void start()
    {
      new OutputReaderThread(out).start();
    }

    public void stop()
    {
      // Runs both from stopProcess and from the reader thread's finally block, so the stream may
      // be closed twice.
      IOUtils.closeQuietly(out);
    }
  }

  private final class OutputReaderThread extends Thread
  {
    private final BufferedReader reader;

    private OutputReaderThread(InputStream inputStream)
    {
      reader = new BufferedReader(new InputStreamReader(inputStream));
    }

    @Override
    public void run()
    {
      try
      {
        String line;
        do
        {
          // The interrupt flag is checked only between lines; a readLine that is blocked returns
          // only when a line arrives, the stream ends or it is closed.
          if (isInterrupted())
          {
            return;
          }

          line = reader.readLine();
          if (line == null)
          {
            return;
          }
        }
        while (!analyzeLine(line));
      }
      catch (IOException ex)
      {
        LOGGER.error("Error while reading stream", ex);
      }
      finally
      {
        // Closes the output as soon as the startup outcome is known, at end of stream, or after a
        // read error.
        streamHandler.stop();
      }
    }

    // returns true as soon as the startup outcome is known, which ends the reading
    private boolean analyzeLine(String line)
    {
      LOGGER.debug("ES > "+line);
      // The pid file is written before onRunning, so it exists by the time the server is reported
      // as running.
      if (line.endsWith("] started"))
      {
        pidFile.create(esProcess.toHandle());
        bundledElasticSearchServer.onRunning();
        return true;
      }
      else if (line.contains("java.lang.IllegalStateException: failed to obtain node locks"))
      {
        bundledElasticSearchServer.onNodeLockError();
        return true;
      }
      else if (line.contains("java.net.BindException"))
      {
        bundledElasticSearchServer.onBindError();
        return true;
      }
      else if (line.contains("Index patterns must not be null or empty; got null"))
      {
        bundledElasticSearchServer.onOldIndexError();
        return true;
      }
      return false;
    }
  }

  /**
   * Keeps only the directory of the given path and appends java.exe; for example,
   * C:\app\jre\bin\javaw.exe becomes C:\app\jre\bin\java.exe.
   */
  static void setWindowsJrePath(Path path)
  {
    path = path.getParent().resolve(JAVA_EXE);
    windowsJrePath = path;
  }

  static void resetWindowsJrePath()
  {
    windowsJrePath = defaultWindowsJrePath();
  }

  /**
   * Resolved against the working directory when the class loads; a working directory of C:\app
   * gives C:\app\jre\bin\java.exe.
   */
  private static Path defaultWindowsJrePath()
  {
    return Path.of("")
      .toAbsolutePath()
      .resolve("jre")
      .resolve("bin")
      .resolve(JAVA_EXE);
  }

}
