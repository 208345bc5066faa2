/*
 * Base class for a command-line server process whose subclasses supply the start and stop work and
 * an info banner. _main reads the command, asks a ServerStopperClient for the state of any running
 * instance, and on a start creates a stopper server. It then starts, blocks until a shutdown
 * event, stops and exits the JVM. A synchronized state moves STOPPED → STARTING → RUNNING →
 * STOPPING → STOPPED through compare-and-set transitions that wake waiters. This lets the shutdown
 * hook signal the stopper and then wait until stop has finished.
 */
package ch.veltavan.server;

import ch.veltavan.cli.Style;
import ch.veltavan.cli.StyledText;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * A base class for the process, which is started by an start shell script. It shutdowns the jvm when an
 * OS close or kill notification is received.
 *
 */
public abstract class Server
{
  private static final String START_COMMAND = "start";
  private static final String STARTDAEMON_COMMAND = "startdaemon";
  private static final String RESTART_COMMAND = "restart";
  private static final String STOP_COMMAND = "stop";
  private static final String STOPDAEMON_COMMAND = "stopdaemon";
  private static final String STATUS_COMMAND = "status";
  protected static final String MAINTENANCE_COMMAND = "maintenance";

  private static final Logger LOGGER = Logger.getPackageLogger(Server.class);

  private boolean maintenance;
  private final String name;
  /**
   * Null until startEngine picks the dev or the real stopper server. A true result from
   * handleArguments always comes through startEngine returning true, so this field is set when
   * waitForShutdownEvent runs.
   */
  private IServerStopperServer serverStopperServer;
  /**
   * Assigned only through changeState, so every transition notifies threads blocked in
   * waitForShutdown.
   */
  private ServerState state = ServerState.STOPPED;

  public Server() {
    name = Advisor.instance().getApplicationName();
  }

  /**
   * Called to start the server, usually from static main() method of subclass.
   *
   * @param args server arguments
   */
  public void _main(String[] args) {
    // A false result covers status, stop, stopdaemon, help and a refused start. All of them end
    // the process with exit code -1, even a stop that succeeded.
    if (handleArguments(args)) {
      if (!isDevMode()) {
        redirectConsoleToFile();
      }
      // Installed only on the start path. On JVM shutdown the hook releases waitForShutdownEvent
      // so this thread can run stop, then holds the exit while the state is RUNNING or STOPPING.
      installShutdownHook();
      try {
        start();
        waitForShutdownEvent();
        stop();
        destroyServerProcess(0);
      } catch (Throwable ex) {
        destroyServerProcess(-1); // exit as the server has failed
      }
    } else {
      destroyServerProcess(-1);
    }
  }

  private boolean isDevMode() {
    return Boolean.getBoolean("dev.mode");
  }

  /**
   * Gets a instance details message with title, version, etc.
   *
   * @return the server info
   */
  public abstract StyledText getServerInfo();

  public ServerState getState() {
    return state;
  }

  public void start() throws Exception {
    try (var span = Span.openNamed(() -> "Start " + name)) {
      // Only STOPPED may start. A call while STARTING or RUNNING throws before anything is printed
      // and leaves the state unchanged.
      if (!changeState(ServerState.STOPPED, ServerState.STARTING)) {
        throw new IllegalStateException("Could not start server because server is not in state STOPPED (state=" + state + ")");
      }
      outPrintlnAndLogInfo(getServerInfo());
      String datetime = currentDateTime();
      outPrintlnAndLogInfo(new StyledText("Starting " + name + " (" + datetime + ") ...", Style.WARNING));
      try {
        long startTime = System.currentTimeMillis();
        startInternal();
        changeState(ServerState.STARTING, ServerState.RUNNING);
        long startUpDuration = System.currentTimeMillis() - startTime;
        outPrintlnAndLogInfo(new StyledText(name + " is running and ready to serve. [" + startUpDuration + "ms]", Style.SUCCESSFUL));
        // The shutdown hint appears only when the osgi.console system property is set, whatever
        // its value.
        if (System.getProperty("osgi.console") != null) {
          System.out.println("Type 'shutdown' and confirm with ENTER to stop the running engine instance");
        }
      } catch (Throwable th) {
        // Log start problem and re-throw
        errPrintlnAndLogFatal("Error during starting " + name, th);
        changeState(ServerState.STARTING, ServerState.STOPPED);
        span.error(th);
        // After the state returns to STOPPED, exceptions are rethrown unchanged, and any other
        // Throwable, such as an Error, is wrapped in a plain Exception because only Exception is
        // declared.
        if (th instanceof Exception) {
          throw (Exception) th;
        }
        throw new Exception(th);
      }
    }
  }

  private static String currentDateTime() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
  }

  public void stop() {
    // Only RUNNING may stop. In _main a failed start has already thrown, so stop is reached only
    // after a successful start.
    if (!changeState(ServerState.RUNNING, ServerState.STOPPING)) {
      throw new IllegalStateException("Could not stop server because server is not in state RUNNING (state=" + state + ")");
    }
    try {
      outPrintlnAndLogInfo(new StyledText("Stopping " + name + " ...", Style.WARNING));
      stopInternal();
      outPrintlnAndLogInfo(new StyledText(name + " is stopped.", Style.SUCCESSFUL));
    } catch (RuntimeException ex) {
      errPrintlnAndLogFatal("Error stopping " + name, ex);
      throw ex;
    } catch (Throwable ex) {
      errPrintlnAndLogFatal("Error stopping " + name, ex);
      throw new RuntimeException(ex);
    } finally {
      // Sets STOPPED even when stopInternal fails, which wakes the shutdown hook waiting in
      // waitForShutdown.
      changeState(ServerState.STOPPING, ServerState.STOPPED);
    }
  }

  protected static void outPrintlnAndLogInfo(StyledText message) {
    LOGGER.info(message.toRawText());
    System.out.println(message);
  }

  private static void errPrintlnAndLogFatal(String message, Throwable th) {
    System.err.println(new StyledText(message, Style.ERROR));
    System.err.println(new StyledText(ExceptionUtils.getStackTrace(th), Style.ERROR));
    LOGGER.fatal(message, th);
  }

  protected abstract void startInternal() throws Exception;

  protected abstract void stopInternal() throws Exception;

  /**
   * @param args commandline args
   * @return <code>true</code> starts the server, <code>false</code> does not start.
   */
  protected boolean handleArguments(String[] args) {
    normalizeArgs(args);

    ServerStopperClient serverStopperClient = new ServerStopperClient();
    // The client reports the state of an instance that may already be running. A STOPPED answer
    // deletes its lock file before any start is tried.
    ServerState currentState = serverStopperClient.getServerState();

    if (currentState == ServerState.STOPPED) {
      serverStopperClient.deleteLockFile();
    }

    LOGGER.debug("State of {0} is {1}", name, currentState);

    if (args.length == 0) {
      LOGGER.debug("Starting {0} without args", name);
      return startEngine(currentState);
    }

    // With the empty case already handled, only one or two arguments pass, and three or more print
    // the help and refuse to start.
    if (hasIncorrectArgumentLength(args)) {
      LOGGER.debug("count of arguments is incorrect");
      printHelp();
      return false;
    }

    // normalizeArgs already stripped leading dashes, so with lowercasing "-Maintenance",
    // "--MAINTENANCE" and "maintenance" all select the same case. A second argument, the instance
    // name in the help, is accepted but not read here.
    String engineCommand = args[0].toLowerCase();
    LOGGER.debug("engine command {0}", engineCommand);
      switch (engineCommand) {
        case START_COMMAND:
          return startEngine(currentState);
        case STARTDAEMON_COMMAND:
          return startEngine(currentState);
        case MAINTENANCE_COMMAND:
          enableMaintenance();
          return startEngine(currentState);
        case RESTART_COMMAND:
          // Restart returns the result of startEngine, so this process goes on to run the server
          // once the old instance reports STOPPED.
          return restartEngine(serverStopperClient);
        case STOP_COMMAND:
          stopEngine(serverStopperClient);
          return false;
        case STOPDAEMON_COMMAND:
          stopDaemonEngine(serverStopperClient);
          return false;
        case STATUS_COMMAND:
          printState(currentState);
          return false;
        default:
          printHelp();
          return false;
      }
  }

  private static boolean hasIncorrectArgumentLength(String[] args) {
    return (args.length < 1) || (args.length > 2);
  }

  private void printState(ServerState currentState) {
    Style styleForState = currentState == ServerState.RUNNING ? Style.SUCCESSFUL
        : (currentState == ServerState.STARTING || currentState == ServerState.STOPPING) ? Style.WARNING : Style.ERROR;
    System.out.println(new StyledText(currentState.toString(), styleForState));
  }

  private void stopEngine(ServerStopperClient serverStopperClient) {
    if (serverStopperClient.stopServer()) {
      System.out.println(new StyledText(name + " is stopping", Style.SUCCESSFUL));
    } else {
      System.out.println(new StyledText("Could not stop " + name + " because server is not in running state", Style.ERROR));
    }
  }

  private void stopDaemonEngine(ServerStopperClient serverStopperClient) {
    if (serverStopperClient.stopServer()) {
      System.out.print(new StyledText(name + " is stopping ...", Style.WARNING));
      waitUntilStopped(serverStopperClient);
      System.out.println();
      System.out.println(new StyledText(name + " stopped", Style.SUCCESSFUL));
    } else {
      System.out.println(new StyledText("Could not stop " + name + " because server is not in running state", Style.ERROR));
    }
  }

  private void waitUntilStopped(ServerStopperClient serverStopperClient) {
    // Polls every 500 ms and prints a dot each round. Any state other than STOPPING, or an
    // interrupt, ends the wait.
    while (serverStopperClient.getServerState() == ServerState.STOPPING) {
      try {
        Thread.sleep(500);
        System.out.print(new StyledText(".", Style.WARNING));
      } catch (InterruptedException ex) {
        return;
      }
    }
  }

  private boolean restartEngine(ServerStopperClient serverStopperClient) {
    stopDaemonEngine(serverStopperClient);

    // The state is read again after the stop attempt. Outside dev mode, if the old instance still
    // reports RUNNING or STOPPING, startEngine refuses and the process exits.
    ServerState currentState = serverStopperClient.getServerState();
    if (currentState == ServerState.STOPPED) {
      serverStopperClient.deleteLockFile();
    }
    return startEngine(currentState);
  }

  private boolean startEngine(ServerState currentState) {
    // Dev mode skips the state check and uses DevServerStopperServer, whose startServer does
    // nothing and whose wait blocks until finishWaiting is called.
    if (isDevMode()) {
      serverStopperServer = new DevServerStopperServer();
      return true;
    }

    if (currentState != ServerState.STOPPED) {
      LOGGER.error("{0} is already running (state={1})", name, currentState);
      System.err.println(new StyledText(name + " is already running (state=" + currentState + ")", Style.WARNING));
      return false;
    }

    serverStopperServer = new ServerStopperServer(this);

    try {
      // An IOException while starting the stopper prints its stack trace and refuses the start, so
      // the process then exits with -1.
      serverStopperServer.startServer();
    } catch (IOException ex) {
      ex.printStackTrace();
      return false;
    }

    return true;
  }

  private void normalizeArgs(String[] args) {
    if (args == null || args.length <= 0 || args[0] == null) {
      return;
    }

    // Removes every leading dash: "--stop" becomes "stop", and a lone "-" becomes an empty string
    // that falls through to the help.
    while(args[0].startsWith("-")) {
      args[0] = args[0].substring(1);
    }
  }

  protected void printHelp() {
    System.out.println("Options:");
    System.out.println(" " + new StyledText(START_COMMAND, Style.IMPORTANT) + " [instanceName]         Starts up the engine");
    System.out.println(" " + new StyledText(STARTDAEMON_COMMAND, Style.IMPORTANT) + " [instanceName]   Starts up the engine without listening to the console");
    System.out.println(" " + new StyledText(RESTART_COMMAND, Style.IMPORTANT) + " [instanceName]       Restarts the engine");
    System.out.println(" " + new StyledText(STOP_COMMAND, Style.IMPORTANT) + " [instanceName]          Stops the engine (engine will stop asynchronous)");
    System.out.println(" " + new StyledText(STOPDAEMON_COMMAND, Style.IMPORTANT) + " [instanceName]    Stops the engine (and wait until the engine has stopped)");
    System.out.println(" " + new StyledText(STATUS_COMMAND, Style.IMPORTANT) + " [instanceName]        Returns the status of the engine");
    System.out.println(" " + new StyledText(MAINTENANCE_COMMAND, Style.IMPORTANT) + " [instanceName]   Starts up the engine in maintenance mode");
  }

  /**
   * Redirects the console output to a file
   */
  public void redirectConsoleToFile() {
    new FileConsoleRedirector().redirect();
  }

  protected void installShutdownHook() {
    ServerShutdownHook.install(this);
  }

  protected void waitForShutdownEvent() {
    serverStopperServer.waitForShutdownEvent();
  }

  /**
   * Signals the server stopper that the JVM is about to exit. This is called from a
   * shutdown hook, so it should be made as quick as possible.
   */
  public void sendShutdownEvent() {
    if (serverStopperServer == null) {
      return;
    }

    serverStopperServer.finishWaiting();
  }

  /**
   * Waits until the server has been shutdown.
   */
  public synchronized void waitForShutdown() {
    // Blocks while RUNNING or STOPPING and is woken by notifyAll in changeState. STARTING or
    // STOPPED return at once, and an interrupt restores the flag and returns.
    while (state == ServerState.RUNNING || state == ServerState.STOPPING) {
      try {
        this.wait();
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /**
   * Switches from one state to another.
   *
   * @param from switch only when this state is the actual state
   * @param to new state
   * @return true, if current state was from and has been set to to
   */
  private synchronized boolean changeState(ServerState from, ServerState to) {
    // Compare-and-set under this monitor: a stop during STARTING, for example, gets false and
    // leaves STARTING in place.
    if (state != from) {
      return false;
    }

    state = to;

    notifyAll();

    return true;
  }

  public boolean isMaintenance() {
    return maintenance;
  }

  public void enableMaintenance() {
    maintenance = true;
  }

  protected String name() {
    return name;
  }

  public void destroyServerProcess(int exitCode) {
    // System.exit runs the shutdown hook. After a normal stop the state is STOPPED, so the hook's
    // waitForShutdown returns at once instead of holding the exit.
    System.exit(exitCode);
  }

}
