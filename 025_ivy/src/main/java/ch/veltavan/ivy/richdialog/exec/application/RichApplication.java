/*
 * Runs one rich dialog application inside a ULC server session. start builds the window display,
 * the default config and the widget event mapper, then fetches the start initializer, sets up ULC
 * logging from it and calls init, which binds the session and task and opens the first rich
 * dialog. After that the application registers itself per ULC session and attaches its command
 * queue as round trip listener, so commands from invokeLater run during round trips. System events
 * from the task's application reach this class as the single listener and are queued for the
 * subscribed panels, while stop undoes the registrations and notifies the application listeners.
 */
package ch.veltavan.ivy.richdialog.exec.application;

import ch.veltavan.anything.Anything;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.io.FilenameUtils;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.event.ISystemEventDispatcher;
import ch.veltavan.ivy.event.ISystemEventListener;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPathException;
import ch.veltavan.ivy.richdialog.exec.display.IWindowDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.LoadResult;
import ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IWidgetEventMapper;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogResumeData;
import ch.veltavan.ivy.richdialog.exec.internal.application.RichApplicationConfig;
import ch.veltavan.ivy.richdialog.exec.internal.application.RichApplicationRegistry;
import ch.veltavan.ivy.richdialog.exec.internal.application.commands.RichApplicationCommandQueue;
import ch.veltavan.ivy.richdialog.exec.internal.display.LoadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.internal.display.WindowDisplayImpl;
import ch.veltavan.ivy.richdialog.exec.internal.eventdispatch.WidgetEventMapper;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogExecEnvironment;
import ch.veltavan.ivy.richdialog.exec.restricted.application.UlcLogConfiguration;
import ch.veltavan.ivy.richdialog.util.RichApplicationUtil;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.log.Logger;
import ch.veltavan.util.CategorizedElementCollection;
import ch.veltavan.util.IvyRuntimeException;

import com.solvozo.base.application.AbstractApplication;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCPollingTimer;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.server.ULCSession;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.SimpleLogConfig;
import com.solvozo.base.shared.logging.SimpleLogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * The dispatcher only ever sees this application as listener; panels are tracked locally in
 * fSystemEventSubscribers and reached through queued commands.
 */
public class RichApplication extends AbstractApplication
        implements IRichApplication, ISystemEventListener {
  private static final long serialVersionUID = -4913950814433684708L;
  /**
   * Name of the configuration file looked up through IFileAccess in getUlcLogConfiguration; if
   * reading it fails, an empty Anything is used instead.
   */
  private static final String ULC_LOGGER_CONFIG = "ulclogconfig.any";
  private static final Logger LOGGER = Logger.getClassLogger(RichApplication.class);

  /**
   * Created in start; navigate resolves the first part of every widget path to a window held by
   * this display.
   */
  private IWindowDisplayAPI fDisplayImpl;

  private RichApplicationConfig fConfig;

  /**
   * Exists from construction on, so commands can be handed to it before start; start adds it as
   * round trip listener of the current ULC session and stopApplication removes it again.
   */
  private RichApplicationCommandQueue fCommandQueue;

  /**
   * Only set by terminate and only read by isTerminated; this class takes no other action on it.
   */
  private boolean fTerminateRequested;

  /**
   * ULC polling timer of this application
   */
  private ULCPollingTimer fApplicationTimer;
  /**
   * Created in start and cleared and set to null in stopApplication, so getWidgetEventMapper
   * returns null after stop.
   */
  private IWidgetEventMapper fWidgetEventMapper;
  /**
   * Starts at 1 and wraps back to 1 in getNextRequestId.
   */
  private int fNextRequestId;

  /**
   * Set in init only when the display request carries a task whose application loads without
   * PersistencyException; while null, subscribeToSystemEvents just logs a warning.
   */
  private ISystemEventDispatcher fSystemEventDispatcher;
  /**
   * Holds the panels per event category; a category stays registered at the dispatcher only while
   * it has at least one panel here.
   */
  private CategorizedElementCollection<SystemEventCategory, IRichDialogPanel>
                fSystemEventSubscribers;

  private ISession fSession;

  /**
   * Only assigned when the display request has a task.
   */
  private IProcessModelVersion fPmv;

  /**
   * Notified in stopApplication after the application has been unregistered.
   */
  private List<IRichApplicationListener> listeners;

  /**
   * Kept as a field because setupUlcLogging reads its request id after getInitializer has run.
   */
  private RichApplicationInitializer initializer;

  /**
   * The rich app specific log configuration
   */
  private SimpleLogConfig fRichAppLogConfig;

  /**
   * Sets up only state that needs no ULC session; everything tied to the session is created in
   * start.
   */
  public RichApplication() {
    fNextRequestId = 1;
    fSystemEventSubscribers =
      new CategorizedElementCollection<SystemEventCategory, IRichDialogPanel>();
    fCommandQueue = new RichApplicationCommandQueue(this);
    listeners = new ArrayList<IRichApplicationListener>();
  }

  @Override
  public void start() {
    // The display, config and mapper must exist before init, because init opens the first rich
    // dialog and navigate then looks up its window through fDisplayImpl.
    fDisplayImpl = new WindowDisplayImpl(this);
    // Default config, replaced in init when the initializer supplies its own.
    setConfig(new RichApplicationConfig());
    fWidgetEventMapper = new WidgetEventMapper(100);

    // retrieve the start parameters
    initializer = getInitializer();

    // Has to follow getInitializer, since the log configuration is selected by the initializer's
    // request id.
    setupUlcLogging();

    init(initializer);

    // register the current application
    RichApplicationRegistry.register(ULCSession.currentSession(), this);
    LOGGER.debug("Registered application: {0}", new Object[]{this});

    // polling timer which does not sync the client state
    fApplicationTimer =
     new ULCPollingTimer(1000, new IActionListener() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        // intentionally empty
      }
    });
    fApplicationTimer.start();
    fApplicationTimer.setSyncClientState(false);
    // From now on, commands queued through invokeLater are processed by the queue as a round trip
    // listener of this session.
    ULCSession.currentSession().addRoundTripListener(fCommandQueue);
  }

  /**
   * Only acts when the ULC log manager is a SimpleLogManager; otherwise fRichAppLogConfig stays
   * null and getLogConfig later creates a fresh config.
   */
  private void setupUlcLogging() {
    String richAppId = initializer.getRequestId();
    UlcLogConfiguration anyLogConfig = getUlcLogConfiguration(richAppId);

    if (LogManager.getLogManager() instanceof SimpleLogManager) {
      SimpleLogManager ulcLogManager = (SimpleLogManager) LogManager.getLogManager();
      fRichAppLogConfig = ulcLogManager.getLogConfig();
      fRichAppLogConfig.setLevel(anyLogConfig.getLogLevel());
      // Stays the default stream unless file logging is enabled in the configuration.
      PrintStream logStream = SimpleLogConfig.DEFAULT_LOG_STREAM;
      if (anyLogConfig.isFileLoggingEnabled()) {
        String logFile = anyLogConfig.getLogFile();
        try {
          // A relative name is placed under java.io.tmpdir, e.g. "logs/ulc.log" with tmpdir "/tmp"
          // becomes "/tmp/logs/ulc.log".
          if (FilenameUtils.isRelative(logFile)) {
            logFile = org.apache.commons.io.FilenameUtils.concat(System.getProperty("java.io.tmpdir"), logFile);
          }
          // Commons IO concat returns null when the combined path cannot be normalized, in which
          // case a fallback temp file is used.
          if (logFile == null) {
            LOGGER.warn("Cannot create/write configured log file: " + logFile);
            logStream = setupFailbackLogFile(anyLogConfig);
          } else {
            File file = new File(logFile);
            // If the directories cannot be created, the PrintStream constructor below throws
            // FileNotFoundException, which leads to the fallback file in the catch block.
            if (!file.getParentFile().exists()) {
              file.getParentFile().mkdirs();
            }
            logStream = new PrintStream(file);
            LOGGER.info("Writing ULC log with level ''{0}'' to file ''{1}''",
                    new Object[]{anyLogConfig.getLogLevel(), anyLogConfig.getLogFile()});
          }
        } catch (FileNotFoundException ex) {
          LOGGER.warn("Cannot create/write configured log file: " + logFile, ex);
          logStream = setupFailbackLogFile(anyLogConfig);
        }
      }
      // Sets the stream on the manager's shared config; stopApplication closes this stream.
      fRichAppLogConfig.setLogStream(logStream);
    }
  }

  /**
   * Both the read and the fallback path pass the same rich app id, so the id-specific settings are
   * chosen inside UlcLogConfiguration either way.
   */
  private UlcLogConfiguration getUlcLogConfiguration(String richAppId) {
    IFileAccess fileAccess = DiCore.getGlobalInjector().getInstance(IFileAccess.class);
    try {
      File ulcLoggerConfig = fileAccess.getConfigurationFile(ULC_LOGGER_CONFIG);
      Anything configAny = Anything.read(ulcLoggerConfig);
      return new UlcLogConfiguration(configAny, richAppId);
    } catch (IOException e) {
      return new UlcLogConfiguration(new Anything(), richAppId);
    }
  }

  /**
   * Creates a uniquely named temp file whose prefix carries the configured suffix; on any failure
   * null is returned and then set as the log stream.
   */
  private PrintStream setupFailbackLogFile(UlcLogConfiguration anyLogConfig) {
    try {
      File tempFile = File.createTempFile("xpertivy_ulc_server" + anyLogConfig.getLogFileSuffix(), ".log");
      LOGGER.warn("Created default log file: " + tempFile.getCanonicalPath());
      return new PrintStream(tempFile);
    } catch (Exception ex) {
      LOGGER.warn("Can not create/write default log file either, writing to console.", ex);
      return null;
    }
  }

  /**
   * Retrieves the application initializer to use for applaction startup.
   * @return the application initializer
   * @throws IvyRuntimeException if no initializer is available
   */
  protected RichApplicationInitializer getInitializer() throws IllegalStateException {
    // retrieve yields null when no initializer is available for this start.
    RichApplicationInitializer rai = RichApplicationInitializer.retrieve();
    if (rai != null) {
      return rai; // normal life cycle
    }


    IllegalStateException illegalStateException =
            new IllegalStateException("Could not find rich application initalize");

    // The IllegalStateException only serves as the cause; callers receive an IvyRuntimeException.
    throw new IvyRuntimeException("Could not start application (maybe already started).",
            illegalStateException);
  }

  /**
   * @param theInitializer the initializer holding the start parameters
   */
  public void init(RichApplicationInitializer theInitializer) {
    // Checked only when assertions are enabled.
    assert theInitializer != null : "Initializer is null!";

    ITask task = null;
    fSession = theInitializer.getSession();

    // set up the locale info of the session
    RichDialogExecEnvironment.getInstance().setupSessionLocaleInfo();

    // get the task of the display request
    task = theInitializer.getDisplayRequest().getTask();

    // Without a task, fPmv and fSystemEventDispatcher stay null, so later subscriptions to system
    // events are refused with a warning.
    if (task != null) {
      try {
        fPmv = task.getProcessModelVersion();
        // Requires the session to belong to the same security context as the task's application;
        // checked only with assertions enabled.
        assert fSession.getSecurityContext().equals(fPmv.getApplication().getSecurityContext());
        fSystemEventDispatcher = task.getApplication();

        // Makes the task the current task of this session's workflow manager.
        WorkflowNavigationUtil.getWorkflowManager(fSession).pushCurrentTask(task);
      } catch (PersistencyException ex) {
        // The failure is only logged; the rich dialog below is still opened.
        LOGGER.error("Application of task with id {0} is not available",
                     ex, new Object[]{task.getId()});
      }
    }

    if (theInitializer.getAppConfig() != null) {
      // application will set its own config if available
      setConfig(theInitializer.getAppConfig());
    }

    try {
      // Opens the first dialog with the initializer's resume and process data attached to the
      // panel.
      openRichDialog(theInitializer.getDisplayRequest(),
                     theInitializer.getRichDialogResumeData(),
                     theInitializer.getRichDialogData());
    } catch (PersistencyException ex) {
      // Rethrown unchecked, so start fails instead of running without a first dialog.
      throw new RuntimeException(ex);
    }

  }

  // implements IRichApplication
  @Override
  public ISession getSession() {
    return fSession;
  }

  @Override
  public RichApplicationConfig getConfig() {
    return fConfig;
  }

  public void setConfig(RichApplicationConfig config) {
    fConfig = config;
  }

  @Override
  public IWidgetEventMapper getWidgetEventMapper() {
    return fWidgetEventMapper;
  }

  @Override
  public IWindowDisplayAPI getWindowDisplayAPI() {
    return fDisplayImpl;
  }

  @Override
  public String toString() {
    // Requires a config to be set; the session part is only appended while the registry returns a
    // session, e.g. "AppName [session=...]".
    StringBuilder builder = new StringBuilder(getConfig().getApplicationName());

    ULCSession session = RichApplicationRegistry.getUlcSession(this);
    if (session != null) {
      builder.append(" [session=");
      builder.append(RichApplicationRegistry.getUlcSessionDescription(session));
      builder.append(']');
    }
    return builder.toString();
  }

  /**
   * Stops the application as system, unregisters it and notifies the
   * application listeners.
   */
  @ExecuteAsSystem
  @Override
  public void stop() {
    // Runs as system according to the annotation and delegates to stopApplication.
    stopApplication();
  }

  // implements IRichApplication
  @Override
  public ULCComponent navigate(WidgetPath widgetPath) {
    assert !widgetPath.isRelative() : "WidgetPath must be absolute";
    assert widgetPath.getLength() > 0 : "WidgetPath must not be empty";

    // The first part names the root window; the rest of the path is resolved from that window by
    // WidgetPath.navigate.
    String rootId = widgetPath.getPart(0);
    ULCComponent root = (ULCComponent) getWindowDisplayAPI().getWindow(rootId);
    if (root != null) {
      try {
        return widgetPath.navigate(root);
      } catch (WidgetPathException e) {
        // A path that cannot be resolved gives null instead of an exception, just like an unknown
        // root id.
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Loads a panel through the window display API.
   * @param loadRequest the load request
   */
  @Override
  public void load(LoadDisplayRequest loadRequest) {
    LOGGER.debug("Received load request for <{0}> on display {1}",
                 new Object[]{loadRequest.getRichDialogId(), loadRequest.getDisplayConfig()});

    getWindowDisplayAPI().load(loadRequest);
  }

  /**
   * Unloads a panel through the window display API.
   * @param unloadRequest the unload request
   */
  @Override
  public void unload(UnloadDisplayRequest unloadRequest) {
    // Labels the request "UNLOADING" when its notification already ran, otherwise "NOTIFYING".
    LOGGER.debug("Received unload request for <{0}> [{1}]",
            new Object[]{unloadRequest.getComponentPath(),
            unloadRequest.isNotifyExecuted()? "UNLOADING" : "NOTIFYING"});
    getWindowDisplayAPI().unload(unloadRequest);
  }

  // implements IRichApplication
  @Override
  public void terminate() {
    fTerminateRequested = true;
  }

  @Override
  public boolean isTerminated() {
    return fTerminateRequested;
  }

  // implements IRichApplication
  @Override
  public void invokeLater(RichApplicationCommand command) {
    fCommandQueue.invokeLater(command);
  }

  // implements IRichApplication
  @Override
  public void invokeAndWait(RichApplicationCommand command) {
    fCommandQueue.invokeAndWait(command);
  }

  /**
   * Opens a new rich dialog. Without a current ULC session the opening is
   * scheduled as a command.
   * @param loadDisplayRequest request to open a new rich dialog
   * @param returnData resume data set as attribute on the opened panel
   * @param richDialogData rich dialog process data set as attribute on the
   *          opened panel
   * @return the root id of the opened panel, or null if it was not opened
   *         (yet)
   * @throws PersistencyException
   */
  @Override
  public String openRichDialog(LoadDisplayRequest loadDisplayRequest,
          RichDialogResumeData returnData, Object richDialogData)
          throws PersistencyException {

    assert loadDisplayRequest != null : "Parameter loadDisplayRequest must not be null";

    // Without a ULC session on this thread the load cannot run here, so null is returned both when
    // the opening is merely scheduled and when a load fails.
    if (ULCSession.currentSession() == null) {
      // no ULC session on this thread: schedule the opening as command
      RichApplicationUtil.scheduleOpenPanelCommand(
              LOGGER, this, loadDisplayRequest, returnData, richDialogData);
      return null;
    } else {

      // attempt to open a new rich dialog
      loadDisplayRequest.execute();

      LoadResult loadResult = loadDisplayRequest.getResult();
      // A missing result and a failed result are treated alike and yield null.
      if (loadResult != null && loadResult.success()) {
        UnloadDisplayRequest unloadRequest = loadResult.getUnloadRequest();
        // The panel is found through the absolute component path of the unload request produced by
        // the load.
        IRichDialogPanel panel =
          (IRichDialogPanel) navigate(unloadRequest.getComponentPath());
        assert panel != null : "Panel for unload request must exist";

        IRichDialogPanelAPI panelApi = panel.getPanelAPI();
        // Both attributes are set even when the given values are null.
        panelApi.setAttribute("richdialog.runtimedata.RichDialogProcessData", richDialogData);
        panelApi.setAttribute("richdialog.runtimedata.ResumeData", returnData);

        // The root id is the window id that navigate uses as the first path part.
        return unloadRequest.getRootId();
      }

      return null;
    }
  }

  /**
   * Closing happens in two phases: the notification runs now, and the actual unload is scheduled
   * as a command that later calls finishRichDialogClosing; when the notification fails, nothing is
   * scheduled and the panel stays loaded.
   */
  @Override
  public void prepareRichDialogClosing(IRichDialogPanel panel) {
    // send closing notification to panel
    UnloadDisplayRequest unloadRequest = new UnloadDisplayRequest(panel);

    unloadRequest.executeNotify();
    if (unloadRequest.getResult().success()) {
      RichApplicationUtil.scheduleFinishRichDialogCommand(LOGGER,
              unloadRequest, panel);
    }
  }

  @Override
  public void finishRichDialogClosing(IRichDialogPanel panel,
                                      UnloadDisplayRequest unloadDisplayRequest,
                                      ITask task) throws PersistencyException {
    // execute panel unloading
    unloadDisplayRequest.executeUnload();
    // A failed unload is only logged and does not throw.
    if (unloadDisplayRequest.getResult().failure()) {
      LOGGER.warn("Unloading of <" + unloadDisplayRequest.getComponentPath() + "> failed");
    }
  }

  /**
   * Returns the pending commands of the command queue.
   * @return the pending commands
   */
  public List<String> getPendingCommands() {
    return fCommandQueue.getPendingCommands();
  }

  /**
   * Gets the next application wide request id. The ids are assigned in
   * ascending order and start again at 1 after reaching
   * {@link Integer#MAX_VALUE}.
   * @return the next request id
   */
  @Override
  public int getNextRequestId() {
    // Worked example: with the field at Integer.MAX_VALUE the call returns MAX_VALUE, the
    // post-increment overflows the field to MIN_VALUE, and the reset puts it back to 1, so the
    // next call returns 1.
    int nextId = fNextRequestId++;
    if (nextId == Integer.MAX_VALUE) {
      fNextRequestId = 1;
    }
    return nextId;
  }

  /**
   * Add a panel as subscriber to the system event of the given category. The
   * panel will subsequently be notified about the specified event. If the
   * current application (= ivy event dispatcher) is not known, the invocation
   * to this method is ignored.
   *
   * @param aCategory category of system event
   * @param aPanel panel to be notified
   */
  @Override
  public void subscribeToSystemEvents(SystemEventCategory aCategory,
                                      IRichDialogPanel aPanel) {
    // Only this application is added as listener at the dispatcher; the panel itself is recorded
    // locally for the single given category.
    if (fSystemEventDispatcher != null) {
      EnumSet<SystemEventCategory> categories = EnumSet.of(aCategory);
      fSystemEventDispatcher.addSystemEventListener(categories, this);
      fSystemEventSubscribers.addElement(categories, aPanel);

      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Subscribed panel {0} to all system events",
                     new Object[]{new WidgetPath(RichDialogUtil.getUlcComponent(aPanel))});
      }
    }
    else {
      LOGGER.warn("Application (= system event dispatcher) is unknown, "
        + "cannot register for system events");
    }
  }

  /**
   * Remove a panel as subscriber from all system events. If the panel is not a
   * subscriber, the operation is skipped.
   *
   * @param aPanel panel which should be removed
   */
  @Override
  public void unsubscribeFromSystemEvents(IRichDialogPanel aPanel) {
    // Removes the panel from every category; removedFrom holds the categories it was actually in,
    // and is empty when the panel never subscribed.
    EnumSet<SystemEventCategory> allEvents =
            EnumSet.allOf(SystemEventCategory.class);
    EnumSet<SystemEventCategory> removedFrom =
            fSystemEventSubscribers.removeElement(allEvents, aPanel);

    if (removedFrom.size() > 0) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Unsubscribed panel {0} from all system events",
                  new Object[]{new WidgetPath(RichDialogUtil.getUlcComponent(aPanel))});
      }
    }

    // A category is deregistered at the dispatcher only once it has no panels left, e.g. with
    // panels A and B in one category, removing A keeps the registration and removing B drops it.
    for (SystemEventCategory category : removedFrom) {
      if (fSystemEventSubscribers.isEmpty(category)) {
        fSystemEventDispatcher.removeSystemEventListener(
                EnumSet.of(category), this);
      }
    }
  }

  // implements ISystemEventListener
  @Override
  public void handleSystemEvent(SystemEvent<?> theEvent) {
    // Nothing is queued when no panel subscribed to the event's category.
    Set<IRichDialogPanel> panels =
            fSystemEventSubscribers.getElements(theEvent.getCategory());
    if (!panels.isEmpty()) {
      // The panels are not called here; a dispatch command is queued and runs later through the
      // command queue.
      invokeLater(RichApplicationCommandQueue
             .createDispatchSystemEventCommand(theEvent, panels, this));
    }
  }

  @Override
  public void addRichApplicationListener(IRichApplicationListener listener) {
    // Both checks run only with assertions enabled; without them a listener can be added twice.
    assert listener != null : "Parameter listener must not be null";
    assert !listeners.contains(listener) : "Parameter listener already registered";

    listeners.add(listener);
  }

  @Override
  public void removeRichApplicationListener(IRichApplicationListener listener) {
    assert listener != null : "Parameter listener must not be null";
    assert listeners.contains(listener) : "Parameter listener already registered";

    listeners.remove(listener);
  }

  @Override
  public SimpleLogConfig getLogConfig() {
    // Created lazily when setupUlcLogging did not obtain a config from the ULC log manager.
    if (fRichAppLogConfig == null) {
      fRichAppLogConfig = new SimpleLogConfig();
    }
    return fRichAppLogConfig;
  }

  private void stopApplication() {
    // The base application is stopped first, before this application is unregistered and its round
    // trip listener removed.
    super.stop();

    RichApplicationRegistry.unregister(this);
    // Needs a current ULC session on this thread to detach the command queue.
    ULCSession.currentSession().removeRoundTripListener(fCommandQueue);
    LOGGER.debug("Unregistered application: {0}", new Object[]{this});

    fWidgetEventMapper.clear();
    fWidgetEventMapper = null;

    if (fRichAppLogConfig != null) {
      // Commons IO closeQuietly ignores a null stream and any IOException.
      IOUtils.closeQuietly(fRichAppLogConfig.getLogStream());
    }

    if (fSystemEventDispatcher != null) {
    	// Removes this listener for all categories at once, whatever panels are still subscribed.
    	fSystemEventDispatcher.removeSystemEventListener(EnumSet.allOf(SystemEventCategory.class), this);
    }

    // copy the list, listeners may unregister themselves while being notified
    List<IRichApplicationListener> currentListeners =
            new ArrayList<IRichApplicationListener>(listeners);
    // The loop runs over a copy, so listeners can remove themselves from the list inside
    // richApplicationStopped.
    for (IRichApplicationListener listener : currentListeners) {
      listener.richApplicationStopped(this);
    }
  }



}
