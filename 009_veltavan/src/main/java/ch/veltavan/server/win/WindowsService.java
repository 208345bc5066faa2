package ch.veltavan.server.win;

import ch.veltavan.log.Logger;

/**
 * Abstract superclass of all windows service implementations
 */
public abstract class WindowsService
{
	/**
	 * The service status element of the service status
	 */
	private WindowsServiceStatus status = new WindowsServiceStatus(
            WindowsServiceStatus.SERVICE_WIN32,
            WindowsServiceStatus.SERVICE_START_PENDING, 0, 0, 0, 100, 5000);

	/**
	 * These are the codes received by control(). In WindowsServiceServer only STOP and SHUTDOWN
	 * change the service state.
	 */
	public final static int SERVICE_CONTROL_CONTINUE				= 0x00000003;
	public final static int SERVICE_CONTROL_INTERROGATE				= 0x00000004;
	public final static int SERVICE_CONTROL_NETBINDADD				= 0x00000007;
	public final static int SERVICE_CONTROL_NETBINDDISABLE			= 0x0000000A;
	public final static int SERVICE_CONTROL_NETBINDENABLE			= 0x00000009;
	public final static int SERVICE_CONTROL_NETBINDREMOVE			= 0x00000008;
	public final static int SERVICE_CONTROL_PARAMCHANGE				= 0x00000006;
	public final static int SERVICE_CONTROL_PAUSE					= 0x00000002;
	public final static int SERVICE_CONTROL_SHUTDOWN				= 0x00000005;
	public final static int SERVICE_CONTROL_STOP				    = 0x00000001;
    /**
     * Reported as the service-specific exit code, with Win32 exit code -1, when the service thread
     * in WindowsServiceServer fails.
     */
    public final static int EXCEPTION_IN_JAVA_WINDOWS_SERVICE       = 24;	
	
	private final static Logger LOGGER = Logger.getPackageLogger(WindowsService.class);
	private final long serviceHandle;	
		
	/**
	 * Loads the native library during class initialisation, before any native method such as
	 * setStatus0 can run. If the library is missing, the class fails to initialise.
	 */
	static
	{
		System.loadLibrary("JavaWindowsServiceHandler");
	}
	
	/**
	 * Create an instance of a windows server
	 * @param _serviceHandle handle to service
	 */
	protected WindowsService(long _serviceHandle)
	{
		LOGGER.debug("Windows Service Handle is {0}", _serviceHandle);
		this.serviceHandle = _serviceHandle;
	}
	
	/**
	 * Implements the service behavior, as long as this method blocks the service is running.
	 * Inside this method you can instanziate background threads
	 * , do database reconnectings or remote connections.
	 * but you have to report the new service state to windows via report methods.
	 * @param _argv reference to the arguments which have been passed to the windows service
	 * @exception WindowsServiceException is thrown if an unexpected error occurred.
	 */
	public abstract void main(String[] _argv)  throws WindowsServiceException;

	
	/**
	 * The user can control the service state by various commands. This method
	 * must examine the state control flag and act correctly.
	 * Before returning you must report the new service status to windows
	 * via the {@link WindowsServiceStatus}-class.
	 * @param _opCode A control code,
	 * {@link WindowsService#SERVICE_CONTROL_CONTINUE},
	 * {@link WindowsService#SERVICE_CONTROL_INTERROGATE},
	 * {@link WindowsService#SERVICE_CONTROL_PARAMCHANGE},
	 * {@link WindowsService#SERVICE_CONTROL_PAUSE},
	 * {@link WindowsService#SERVICE_CONTROL_STOP}
	 * @exception WindowsServiceException is thrown if an unexpected error occurred.
	 */
	public abstract void control(int _opCode) throws WindowsServiceException;

	/**
	 * Set the current windows service status
	 * @param _status windows service status
	 * @exception WindowsServiceException
	 */
	public void setStatus(WindowsServiceStatus _status)
        throws WindowsServiceException
	{
        // The reference is stored before the native call, so getStatus returns it even if
        // reporting fails. Callers usually pass back the same object they got from getStatus after
        // changing it.
        this.status =  _status;		
		LOGGER.debug("setStatus({0})", _status);
		setStatus0(_status);
	}

	/**
	 * Get the current windows service status
	 * @return {@link WindowsServiceStatus} object
	 */
	public WindowsServiceStatus getStatus()
	{
		// Returns the live object, not a copy. Changes made by the caller show here at once, but
		// the service manager only learns of them through setStatus.
		return this.status;
	}

	/** internal native methods **/
	private native void setStatus0(WindowsServiceStatus _status) throws WindowsServiceException;
}
