/*
 * Runs Elasticsearch as a separate Java process and tracks its lifecycle through a small state
 * machine guarded by this object's monitor. start() builds the command line from Config, launches
 * the process asynchronously and blocks until the process reports that it is running or fails.
 * stop() writes a stop line to the child's stdin and blocks until it exits. Logger threads read
 * the child's stdout and stderr and react to marker lines, and the result handler reports the
 * exit. Each of these callbacks changes the state and wakes the waiting caller.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.licence.SignedLicence;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteResultHandler;
import org.apache.commons.exec.ExecuteStreamHandler;
import org.apache.commons.exec.Executor;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;

class BundledElasticSearchServer
{
  /**
   * Mutable settings filled in by the caller before the server is built. fileAccess must be set,
   * since the home directory and the JRE are resolved through it.
   */
  static class Config
  {
    private int httpPort;
    private String clusterName;
    private IFileAccess fileAccess;
    private String dataPath;
    
    String getDataPath()
    {
      return dataPath;
    }
    
    void setDataPath(String dataPath)
    {
      this.dataPath = dataPath;
    }
    
    String getClusterName()
    {
      return clusterName;
    }

    void setClusterName(String clusterName)
    {
      this.clusterName = clusterName;
    }

    IFileAccess getFileAccess()
    {
      return fileAccess;
    }

    void setFileAccess(IFileAccess fileAccess)
    {
      this.fileAccess = fileAccess;
    }

    int getHttpPort()
    {
      return httpPort;
    }

    void setHttpPort(int httpPort)
    {
      this.httpPort = httpPort;
    }
    
    /**
     * Turns each non-blank line of config/jvm.options that does not start with # into one
     * space-separated argument string, ending with -Delasticsearch. For example, lines "-Xms1g",
     * "# heap", "" and "-Xmx1g" give "-Xms1g -Xmx1g -Delasticsearch". If the directory is missing
     * it returns an empty string. If the directory exists but the file cannot be read, it throws.
     */
    public String getJavaVmArguments()
    {
      StringBuilder builder = new StringBuilder();
      File elasticsearchDirectory = fileAccess.getElasticsearchDirectory();
      if (!elasticsearchDirectory.exists())
      {
        return "";
      }
      File jvmOptions = new File(elasticsearchDirectory, "config/jvm.options");
      try (BufferedReader reader = new BufferedReader(new FileReader(jvmOptions)))
      {
        String line = null;
        // readLine returns null at end of file, and isNotBlank rejects null, so the last pass
        // appends nothing.
        do
        {
          line = reader.readLine();
          if (StringUtils.isNotBlank(line) && !StringUtils.startsWith(line, "#"))
          {
            builder.append(line.trim());
            builder.append(" ");
          }
        
        }
        while (line != null);
        builder.append("-Delasticsearch");
        return builder.toString();
      }
      catch (IOException ex)
      {
        throw new IvyRuntimeException("Cannot read config/jvm.options of elasticsearch", ex);
      }
    }
  }

  private static enum State
  {
    STOPPED, STARTING, RUNNING, STOPPING, ERROR
  }

  private static final String SERVER_MAIN_CLASS = "org.elasticsearch.bootstrap.IvyElasticsearchStarterStopper";
  private static final String SIMPLE_CLASS_NAME = "IvyElasticsearchStarterStopper";
  
  /**
   * The command line the child reads on stdin to shut down, encoded with the platform default
   * charset.
   */
  private static final byte[] STOP = new StringBuilder("stop").append(System.lineSeparator()).toString().getBytes();
  private StreamHandler streamHandler;
  /**
   * Every write and read of state happens inside synchronized methods, or inside methods called
   * only from them.
   */
  private State state = State.STOPPED;
  private Exception error;
  private Config config;
  private Thread errThread;
 
  private static final Logger LOGGER = Logger.getClassLogger(BundledElasticSearchServer.class);

  public BundledElasticSearchServer(Config config)
  {
    this.config = config;
  }

  /**
   * Order matters here: the state is checked before any data is wiped, and old data is cleared
   * before the new process can open it. wait() inside waitUntilRunning releases the monitor, so
   * the callbacks can set RUNNING or ERROR meanwhile.
   */
  synchronized void start() throws Exception
  {
    LOGGER.info("Start Elasticsearch server on port {0} with cluster name ''{1}''.", config.getHttpPort(), config.getClusterName());
    checkState(State.STOPPED);
    clearOldDesignerOrDemoData();
    startProcess();
    waitUntilRunning();
  }

  /**
   * Stopping an already stopped server does nothing. Any other state except RUNNING throws, and
   * ERROR rethrows the stored cause.
   */
  synchronized void stop() throws Exception
  {
    if (this.state == State.STOPPED)
    {
      return;
    }
    checkState(State.RUNNING);
    sendStop();
    waitUntilStopped();
    clearOldDesignerOrDemoData();
  }

  /**
   * Closes the child's stdin without sending the stop line.
   */
  synchronized void simulateKillParentProcess() throws IOException
  {
    this.streamHandler.simulateKillParentProcess();
  }
  
  /**
   * DefaultExecutor.execute with a result handler returns at once and runs the process in the
   * background. An exit code of 0 reaches onProcessComplete, and any other code reaches
   * onProcessFailed. STARTING is set before launch so that early callbacks find the expected
   * state.
   */
  private void startProcess() throws ExecuteException, IOException
  {
    CommandLine startCmd = createStartCommand();
    Executor executor = new DefaultExecutor();
    this.streamHandler = new StreamHandler();
    executor.setStreamHandler(this.streamHandler);
    executor.setExitValue(0);
    this.state = State.STARTING;
    executor.execute(startCmd, new ResultHandler());
  }

  private void waitUntilRunning() throws Exception
  {
    waitUntilStateIsNoMore(State.STARTING);
    checkState(State.RUNNING);
  }

  private void sendStop() throws IOException
  {
    this.state = State.STOPPING;
    this.streamHandler.sendStop();
  }

  private void waitUntilStopped() throws Exception
  {
    waitUntilStateIsNoMore(State.STOPPING);
    checkState(State.STOPPED);
  }

  /**
   * Fails before launching if the home directory is missing. Paths are added with quoting enabled
   * so that spaces survive. The JVM argument string is split into separate arguments by
   * addArguments.
   */
  private CommandLine createStartCommand()
  {
    File home = getHomePath();
    if (!home.exists())
    {
      throw new RuntimeException(new StringBuilder("Elasticsearch directory '").append(home).append("' does not exist.").toString());
    }
    File data = getDataPath();
    String classpath = getClassPath(home);
    File javaExec = getJavaExec();
    CommandLine cli = new CommandLine(javaExec)
      .addArgument("-classpath")
      .addArgument(classpath, true)
      .addArguments(this.config.getJavaVmArguments())
      .addArgument(SERVER_MAIN_CLASS)
      .addArgument(new StringBuilder("-Epath.home=").append(home).toString(), true)
      .addArgument(new StringBuilder("-Epath.data=").append(data).toString(), true)
      .addArgument(new StringBuilder("-Ecluster.name=").append(this.config.getClusterName()).toString())
      .addArgument(new StringBuilder("-Ehttp.port=").append(this.config.getHttpPort()).toString());
    logCommand(cli);
    return cli;
  }

  private void logCommand(CommandLine cli)
  {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(cli);
    }
  }

  /**
   * A blank configured path falls back to the data directory under the Elasticsearch home.
   */
  private File getDataPath()
  {
    if (StringUtils.isBlank(config.getDataPath())) {
      return new File(getHomePath(), "data");
    }
    return new File(config.dataPath);
  }
  
  private File getHomePath() {
    return config.getFileAccess().getElasticsearchDirectory();
  }

  private static String getClassPath(File home)
  {
    StringBuilder builder = new StringBuilder();
    File libDirectory = new File(home, "lib");
    if (!libDirectory.exists())
    {
      throw new RuntimeException(new StringBuilder("Directory ").append(libDirectory).append(" does not exist.").toString());
    }
    builder.append(libDirectory.getAbsolutePath());
    builder.append(File.separatorChar);
    builder.append("*");
    return builder.toString();
  }
  
  /**
   * Prefers the server's bundled jre folder when it has a bin directory. Otherwise it uses the JVM
   * running this code, via java.home.
   */
  private File getJavaExec()
  {
    File jreDir = config.getFileAccess().getServerFile("jre");
    if (!isValidJavaInstallation(jreDir))
    {
      jreDir = new File(System.getProperty("java.home"));
    }
    File jreBinDir = new File(jreDir, "bin");
    File javaExec = new File(jreBinDir, "java");
    return javaExec;
  }

  private boolean isValidJavaInstallation(File jreDir)
  {
    return new File(jreDir, "bin").exists();
  }

  /**
   * Only the first "Running" line during startup counts. After a bind error or a stop, it is
   * ignored.
   */
  private synchronized void onRunning()
  {
    if (this.state == State.STARTING) {
      this.state = State.RUNNING;
      notifyAll();
    }
  }

  /**
   * An ERROR state is kept through the process exit, so that checkState still throws the recorded
   * cause instead of reporting a clean stop.
   */
  private synchronized void onShutdown() {
    if (this.state == State.ERROR) {
      return;
    }
    this.state = State.STOPPED;
    notifyAll();
  }

  private synchronized void onError(ExecuteException err) {
    // An earlier bind error is kept so that the process exit does not hide it.
    if (this.state != State.ERROR) {
      this.error = err;
    }
    this.state = State.ERROR;
    notifyAll();
  }

  /**
   * Only counts during startup. It records a BindException naming the port, which start() then
   * throws through checkState.
   */
  private synchronized void onBindError() {
    if (this.state == State.STARTING) {
      this.error = new BindException(new StringBuilder("Could not bind http port [").append(this.config.getHttpPort()).append("]").toString());
      this.state = State.ERROR;
      notifyAll();
    }
  }

  /**
   * Must be called while holding this object's monitor. The loop guards against spurious wakeups
   * and notifications about other changes.
   */
  private void waitUntilStateIsNoMore(State waitState) throws InterruptedException {
    while (this.state == waitState)
      wait();
  }

  /**
   * In ERROR it rethrows the stored exception, for example the BindException. Otherwise a mismatch
   * throws IllegalStateException naming both states.
   */
  private void checkState(State expectedState)
    throws Exception
  {
    if (this.state == State.ERROR) {
      throw this.error;
    }
    if (this.state != expectedState)
      throw new IllegalStateException(new StringBuilder("State should be ").append(expectedState).append(" but is ").append(this.state).toString()); 
  }

  /**
   * Holds the child's three pipes. in is the child's stdin, which is used for the stop command.
   */
  private class StreamHandler implements ExecuteStreamHandler
  {
    private OutputStream in;
    private InputStream err;
    private InputStream out;

    private StreamHandler()
    {
    }

    @Override
    public void setProcessInputStream(OutputStream os) {
      this.in = os;
    }

    @Override
    public void setProcessErrorStream(InputStream is) throws IOException
    {
      this.err = is;
    }

    @Override
    public void setProcessOutputStream(InputStream is) throws IOException {
      this.out = is;
    }

    /**
     * stdout lines are logged at DEBUG and stderr lines at ERROR. The stderr thread is stored on
     * the outer object so that the result handler can join it.
     */
    @Override
    public void start() throws IOException
    {
      Thread outThread = new OutLoggerThread(this.out, Level.DEBUG);
      BundledElasticSearchServer.this.errThread = new ErrLoggerThread(this.err, Level.ERROR);
      outThread.start();
      BundledElasticSearchServer.this.errThread.start();
    }

    @Override
    public void stop() throws IOException {
      this.in.close();
      this.out.close();
      this.err.close();
    }

    void sendStop() throws IOException
    {
      this.in.write(BundledElasticSearchServer.STOP, 0, BundledElasticSearchServer.STOP.length);
      this.in.flush();
    }

    void simulateKillParentProcess() throws IOException
    {
      this.in.close();
    }
  }

  /**
   * Before it reports the exit, it waits for the stderr reader, so that a bind error in the final
   * output is recorded first.
   */
  private class ResultHandler implements ExecuteResultHandler
  {
    @Override
    public void onProcessComplete(int exitValue)
    {
      BundledElasticSearchServer.this.waitUntilErrLogThreadDies();
      BundledElasticSearchServer.this.onShutdown();
    }
    
    @Override
    public void onProcessFailed(ExecuteException e)
    {
      BundledElasticSearchServer.this.waitUntilErrLogThreadDies();
      BundledElasticSearchServer.this.onError(e);
    }
  }

  /**
   * Reads lines until end of stream or an I/O error. Each line is analysed before it is logged.
   */
  private abstract class LoggerThread extends Thread
  {
    private BufferedReader reader;
    private Level logLevel;

    public LoggerThread(InputStream inputStream, Level logLevel)
    {
      this.reader = new BufferedReader(new InputStreamReader(inputStream));
      this.logLevel = logLevel;
    }

    @Override
    public void run()
    {
      try
      {
        String line;
        do
        {
          line = this.reader.readLine();
          if (line == null) {
            break;
          }
          analyzeLine(line);
          BundledElasticSearchServer.LOGGER.log(this.logLevel, line);
        }
        while (line != null);
      }
      catch (IOException ex)
      {
        BundledElasticSearchServer.LOGGER.error("Error while reading stream", ex);
      }
    }

    protected abstract void analyzeLine(String line);
  }

  private class OutLoggerThread extends BundledElasticSearchServer.LoggerThread
  {
    /**
     * Matched exactly against a whole stdout line: "IvyElasticsearchStarterStopper: Running".
     */
    private static final String RUNNING_LINE = SIMPLE_CLASS_NAME + ": Running";

    public OutLoggerThread(InputStream inputStream, Level logLevel) {
      super(inputStream, logLevel);
    }

    @Override
    protected void analyzeLine(String logLine)
    {
      if (RUNNING_LINE.equals(logLine)) {
        BundledElasticSearchServer.this.onRunning(); } 
    }
  }

  private class ErrLoggerThread extends BundledElasticSearchServer.LoggerThread
  {
    private static final String BIND_EXCEPTION_LINE = "BindHttpException[Failed to bind to [";
    private String bindExceptionLine;

    public ErrLoggerThread(InputStream inputStream, Level logLevel) {
      super(inputStream, logLevel);
      // For port 9200 the prefix is "BindHttpException[Failed to bind to [9200]]". Including the
      // port keeps bind failures on other ports from matching.
      this.bindExceptionLine = new StringBuilder(BIND_EXCEPTION_LINE).append(BundledElasticSearchServer.this.config.getHttpPort()).append("]]").toString();
    }

    @Override
    protected void analyzeLine(String logLine)
    {
      if ((logLine != null) && (logLine.startsWith(this.bindExceptionLine)))
        BundledElasticSearchServer.this.onBindError();
    }
  }

  /**
   * Waits at most five seconds, so a stderr stream that never closes cannot hold up the exit
   * callback forever.
   */
  private void waitUntilErrLogThreadDies()
  {
    try
    {
      this.errThread.join(5000L);
    }
    catch (InterruptedException e)
    {
    }
  }
  
  /**
   * Runs only in designer or demo mode. It empties the data directory under the home, not the
   * configured data path. A cleanup failure is only logged, so start and stop go on.
   */
  private void clearOldDesignerOrDemoData()
  {
    if (Advisor.getAdvisor().isDesigner() || SignedLicence.isDemo())
    {
      File dataDirectory = new File(getHomePath(), "data");
      if (!dataDirectory.exists())
      {
        return;
      }
      
      try
      {
        FileUtils.cleanDirectory(dataDirectory);
      }
      catch (IOException ex)
      {
        LOGGER.warn("Could not clean up elasticsearch data directory", ex);
      }
    }
  }
}
