/*
 * Base for a Java-side Windows service. Loading the class loads a native handler library, and each
 * instance keeps the status it last reported. Subclasses supply main and control. setStatus stores
 * a status and hands it to the native setStatus0, so Java code publishes state through this one
 * path.
 */
package ch.veltavan.ivy.boot.osgi.win;

public abstract class WindowsService
{
  /**
   * Control code values that subclasses receive in control(int); WindowsServiceLauncher matches 1
   * and 5 directly.
   */
  public static final int SERVICE_CONTROL_STOP = 1;
  public static final int SERVICE_CONTROL_PAUSE = 2;
  public static final int SERVICE_CONTROL_CONTINUE = 3;
  public static final int SERVICE_CONTROL_INTERROGATE = 4;
  public static final int SERVICE_CONTROL_SHUTDOWN = 5;
  public static final int SERVICE_CONTROL_PARAMCHANGE = 6;
  public static final int SERVICE_CONTROL_NETBINDADD = 7;
  public static final int SERVICE_CONTROL_NETBINDREMOVE = 8;
  public static final int SERVICE_CONTROL_NETBINDENABLE = 9;
  public static final int SERVICE_CONTROL_NETBINDDISABLE = 10;
  /**
   * Service-specific exit code the launcher reports when the Java side fails.
   */
  public static final int EXCEPTION_IN_JAVA_WINDOWS_SERVICE = 24;
  /**
   * Runs once, when the class is initialized, so setStatus0 is bound before any instance can call
   * it.
   */
  static
  {
	  System.loadLibrary("JavaWindowsServiceHandler");
  }
  /**
   * Initial status: type SERVICE_WIN32 (48), start pending, no controls accepted, zero exit codes,
   * checkpoint 100 and wait hint 5000.
   */
  private WindowsServiceStatus status = new WindowsServiceStatus(WindowsServiceStatus.SERVICE_WIN32,
                                                                 WindowsServiceStatus.SERVICE_START_PENDING,
                                                                 0,
                                                                 0,
                                                                 0,
                                                                 100,
                                                                 5000);
  private final long serviceHandle;

  protected WindowsService(long serviceHandle)
  {
    this.serviceHandle = serviceHandle;
  }

  /**
   * The field is assigned before the native call, so getStatus returns the new status even when
   * setStatus0 throws.
   */
  public void setStatus(WindowsServiceStatus status)
    throws WindowsServiceException
  {
    this.status = status;
    setStatus0(status);
  }

  public WindowsServiceStatus getStatus()
  {
    return this.status;
  }

  public abstract void control(int controlCode)
    throws WindowsServiceException;

  public abstract void main(String[] args)
    throws WindowsServiceException;

  private native void setStatus0(WindowsServiceStatus status)
    throws WindowsServiceException;
}
