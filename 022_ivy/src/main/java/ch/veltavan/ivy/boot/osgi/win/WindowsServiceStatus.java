/*
 * Mutable holder for the seven values of a Windows service status, which WindowsService passes to
 * native code on each setStatus. The constants give values for the service type, the current
 * state, the accepted-control bit flags and the exit codes. Callers change single fields through
 * the setters and then republish the whole object.
 */
package ch.veltavan.ivy.boot.osgi.win;

public class WindowsServiceStatus
{
  public static final int SERVICE_KERNEL_DRIVER = 1;
  public static final int SERVICE_FILE_SYSTEM_DRIVER = 2;
  public static final int SERVICE_WIN32_OWN_PROCESS = 16;
  public static final int SERVICE_WIN32_SHARE_PROCESS = 32;
  /**
   * 16 | 32 = 48, both process-type bits set.
   */
  public static final int SERVICE_WIN32 = SERVICE_WIN32_OWN_PROCESS | SERVICE_WIN32_SHARE_PROCESS;
  public static final int SERVICE_INTERACTIVE_PROCESS = 256;
  /**
   * Values for currentState; the launcher moves through start pending (2), running (4), stop
   * pending (3) and stopped (1).
   */
  public static final int SERVICE_STOPPED = 1;
  public static final int SERVICE_START_PENDING = 2;
  public static final int SERVICE_STOP_PENDING = 3;
  public static final int SERVICE_RUNNING = 4;
  public static final int SERVICE_CONTINUED_PENDING = 5;
  public static final int SERVICE_PAUSE_PENDING = 6;
  public static final int SERVICE_PAUSED = 7;
  /**
   * Bit flags for controlsAccepted, combined with OR; for example SHUTDOWN|STOP gives 5.
   */
  public static final int SERVICE_ACCEPT_NETBINDCHANGE = 16;
  public static final int SERVICE_ACCEPT_PARAMCHANGE = 8;
  public static final int SERVICE_ACCEPT_PAUSE_CONTINUE = 2;
  public static final int SERVICE_ACCEPT_SHUTDOWN = 4;
  public static final int SERVICE_ACCEPT_STOP = 1;
  public static final int NO_ERROR = 0;
  /**
   * win32ExitCode the launcher pairs with a service-specific exit code when the Java side fails.
   */
  public static final int ERROR_SERVICE_SPECIFIC_ERROR = 1066;
  private int serviceType;
  private int currentState;
  private int controlsAccepted;
  private int win32ExitCode;
  private int serviceSpecificExitCode;
  /**
   * Raised by one on each progress report and reset to 0 when running or stopped.
   */
  private int checkPoint;
  /**
   * 5000 while a start or stop is pending, 0 once running or stopped.
   */
  private int waitHint;

  /** no-arg constructor to set values later */
  public WindowsServiceStatus() {
	  //do nothing 
  }
  
  /**
   * Package-private and takes all seven fields in declaration order, without checks.
   */
  WindowsServiceStatus(int serviceType, int currentState, int controlsAccepted, int win32ExitCode, int serviceSpecificExitCode, int checkPoint, int waitHint)
  {
    this.serviceType = serviceType;
    this.currentState = currentState;
    this.controlsAccepted = controlsAccepted;
    this.win32ExitCode = win32ExitCode;
    this.serviceSpecificExitCode = serviceSpecificExitCode;
    this.checkPoint = checkPoint;
    this.waitHint = waitHint;
  }

  public int getCheckPoint() {
    return this.checkPoint;
  }

  public void setCheckPoint(int checkPoint)
  {
    this.checkPoint = checkPoint;
  }

  public int getControlsAccepted()
  {
    return this.controlsAccepted;
  }

  public void setControlsAccepted(int controlsAccepted)
  {
    this.controlsAccepted = controlsAccepted;
  }

  public int getCurrentState()
  {
    return this.currentState;
  }

  public void setCurrentState(int currentState)
  {
    this.currentState = currentState;
  }

  public int getServiceSpecificExitCode()
  {
    return this.serviceSpecificExitCode;
  }

  public void setServiceSpecificExitCode(int serviceSpecificExitCode)
  {
    this.serviceSpecificExitCode = serviceSpecificExitCode;
  }

  public int getServiceType()
  {
    return this.serviceType;
  }

  public void setServiceType(int serviceType)
  {
    this.serviceType = serviceType;
  }

  public int getWaitHint()
  {
    return this.waitHint;
  }

  public void setWaitHint(int waitHint)
  {
    this.waitHint = waitHint;
  }

  public int getWin32ExitCode()
  {
    return this.win32ExitCode;
  }

  public void setWin32ExitCode(int win32ExitCode)
  {
    this.win32ExitCode = win32ExitCode;
  }

  /**
   * One bracketed line of every field, for logs.
   */
  public String toString()
  {
    StringBuilder result = new StringBuilder(1000);
    result.append("Service Status [serverType=");
    result.append(this.serviceType);
    result.append(", currentState=");
    result.append(this.currentState);
    result.append(", controlsAccepted=");
    result.append(this.controlsAccepted);
    result.append(", win32ExitCode=");
    result.append(this.win32ExitCode);
    result.append(", serviceSpecificExitCode=");
    result.append(this.serviceSpecificExitCode);
    result.append(", checkPoint=");
    result.append(this.checkPoint);
    result.append(", waitHint=");
    result.append(this.waitHint);
    result.append(']');
    return result.toString();
  }
}
