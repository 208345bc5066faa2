/*
 * Fires a process start event each time a configured number of seconds has passed, counting
 * seconds with a countdown that the runtime's once-per-second poll decrements. initialize and
 * start both parse the "seconds" configuration into the interval and prime the countdown. start
 * registers the one-second polling with the runtime, and stop disables firing until the next
 * start. An interval of zero or less, or no configuration at all, means poll never fires. The
 * nested Editor lets the designer enter the interval and stores it as a normalized integer string
 * or as an empty string.
 */
package ch.veltavan.ivy.process.eventstart.beans;

import ch.veltavan.ivy.process.eventstart.IProcessStartEventBean;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanRuntime;
import ch.veltavan.ivy.process.extension.ProgramConfig;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.IUiFieldEditor;
import ch.veltavan.ivy.process.extension.ui.UiEditorExtension;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.log.Logger;

import java.time.Duration;

/**
 * <p>This event bean fires a process start event every configured number of seconds.</p>
 */
@Deprecated(since = "11.2", forRemoval = true)
public class AutoProcessStarterEventBean implements IProcessStartEventBean {
  /**
   * Guards only the check-and-set of isRunning in start and stop, so two concurrent start calls
   * cannot both succeed.
   */
  private final Object synchObj = new Object();
  private static final String SECONDS = "seconds";
  private Logger log;
  /**
   * Volatile because poll reads it on the polling thread while start and stop change it from
   * another thread.
   */
  private volatile boolean isRunning = false;
  private String configuration;
  private IProcessStartEventBeanRuntime runtime;

  /**
   * The interval in seconds; any value of zero or less disables firing, and stop resets it to -1.
   */
  private volatile int countIntervalSecondsMax = -1;
  /**
   * Seconds left until the next event; poll decrements it once per tick.
   */
  private int secondsCount = -1;

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDescription() {
    return "This Bean fires an event every \"n\" seconds. \"n\" can be configured through the editor. If n is set to -1, then the bean will not fire.";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(IProcessStartEventBeanRuntime runtime, ProgramConfig config) {
    this.runtime = runtime;
    this.configuration = config.get(SECONDS);
    this.log = runtime.getRuntimeLogLogger();
    // Parsing here primes the countdown and also uses the logger set just above for its warning.
    actualiseRealConfig();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isMoreThanOneInstanceSupported() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isRunning() {
    return isRunning;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void poll() {
    if (!isRunning) {
      return;
    }
    
    if (countIntervalSecondsMax <= 0) {
      return;
    }

    // With an interval of 5, successive ticks take the count from 5 to 4, 3, 2, 1, 0, so the fifth
    // tick fires and resets it to 5; an interval of 1 fires on every tick.
    secondsCount--;
    if (secondsCount <= 0) {
      secondsCount = countIntervalSecondsMax;
      try {
        runtime.fireProcessStartEventRequest(null, "Timerinterval elapsed.", null);
      }
      catch (RequestException e) {
        log.error("AutoProcessStart fired!, but the request raised Exception", e);
      }
    }
  }

  /**
   * <p>
   * {@inheritDoc}
   * </p>
   */
  @Override
  public void start() throws ServiceException {
    // The configuration is read again because stop set the interval to -1; without this a
    // restarted bean would never fire.
    actualiseRealConfig();
    synchronized (synchObj) {
      if (isRunning) {
        log.error("AutoProcessStart Event Bean is already running! (ServiceException is raised)");
        throw new ServiceException("Event Bean " + getName() + " is already running");
      }
      isRunning = true;
    }
    // One tick per second is what lets the countdown treat each poll call as one elapsed second.
    runtime.poll().every(Duration.ofSeconds(1));
  }

  /**
   * <p>
   * {@inheritDoc}
   * </p>
   */
  @Override
  public void stop() throws ServiceException {
    synchronized (synchObj) {
      if (!isRunning) {
        log.error("AutoProcessStart Event Bean is already stopped! (ServiceException is raised)");
        throw new ServiceException("Event Bean " + getName() + " is already stopped.");
      }
      isRunning = false;
    }
    
    countIntervalSecondsMax = -1;
  }  

  /**
   * A null configuration disables firing; an empty or non-integer string only logs a warning and
   * leaves the interval and the countdown as they were.
   */
  private void actualiseRealConfig() {
    // read the configuration
    if (configuration == null) {
      countIntervalSecondsMax = -1;
      return;
    }
    
    try {
      countIntervalSecondsMax = Integer.parseInt(configuration);
      secondsCount = countIntervalSecondsMax;
    }
    catch (NumberFormatException ex) {
      log.warn("NumberFormatException: Invalid timing interval parameter!  Value: {0}", configuration);
    }
  }
  
  /**
   * <p>Provides GUI for editing the Event bean through the Designer.</p>
   */
  public static class Editor extends UiEditorExtension {

    private IUiFieldEditor intervalEditor;
    
    @Override
    public void initUiFields(ExtensionUiBuilder ui) {
      ui.label("Interval in seconds to fire an event ?").create();
      intervalEditor = ui.textField(SECONDS).create();
    }

    @Override
    protected void loadUiDataFromConfiguration() {
      // show the bean configuration in the gui
      intervalEditor.setText(getBeanConfiguration());
    }

    @Override
    protected boolean saveUiDataToConfiguration() {
      //save the configuration from gui
      String config = intervalEditor.getText();
      
      // A blank entry is stored as an empty string and accepted as valid.
      if (config.trim().length() == 0) {
        //the edit is valid
        setBeanConfiguration("");
        return true;
      }

      try {
        // Parsing and reprinting normalizes the entry, so "007" is saved as "7"; " 7" with a space
        // fails parseInt and ends up cleared below.
        int i = Integer.parseInt(config);
        setBeanConfiguration(Integer.toString(i));
        return true;
      }
      catch (Exception ex) {
        // not a number: the configuration is cleared below
      }

      // Any entry that is not an integer is cleared, and false reports that the edit was not
      // accepted.
      setBeanConfiguration("");
      return false;
    } 
    
  }
}
