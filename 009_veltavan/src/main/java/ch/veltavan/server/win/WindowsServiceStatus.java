package ch.veltavan.server.win;

/**
 * This class gives access to the current service state the service control manager
 * is aware off. Inside the service control method the WindowsService
 * implementation usually must report a new service state or must notify windows about
 * an error in service control;
 *
 * <p>The values can be or-ed for the {@link WindowsServiceStatus#serviceType}
 */

public class WindowsServiceStatus
{
    /** Note that constant values are take from the Win32 API
     * The driver types indicate that the service cannot be started by services.exe
     * but can be started by special programs like ndis.sys
     */
    public final static int SERVICE_KERNEL_DRIVER    		= 0x00000001;
    public final static int SERVICE_FILE_SYSTEM_DRIVER	    = 0x00000002;
    public final static int SERVICE_WIN32_OWN_PROCESS	    = 0x00000010;
    public final static int SERVICE_WIN32_SHARE_PROCESS		= 0x00000020;
    public final static int SERVICE_WIN32					= 0x00000030; // OWN_PROCESS | SHARE_PROCESS
    public final static int SERVICE_INTERACTIVE_PROCESS		= 0x00000100;
    
    // status types, in communication with the service control manager; used
    // in sending status values or in GetService.
    public final static int SERVICE_STOPPED					= 0x00000001;
    /**
     * States 1 to 7 are consecutive. WindowsServiceHandler uses the same numbers as array indexes
     * in its console.
     */
    public final static int SERVICE_START_PENDING			= 0x00000002;
    public final static int SERVICE_STOP_PENDING			= 0x00000003;
    public final static int SERVICE_RUNNING					= 0x00000004;
    public final static int SERVICE_CONTINUED_PENDING		= 0x00000005;
    public final static int SERVICE_PAUSE_PENDING			= 0x00000006;
    public final static int SERVICE_PAUSED					= 0x00000007;
    /**
     * Accept flags are single bits and are or-ed together. For example, STOP | SHUTDOWN gives 0x5,
     * as set by reportRunning.
     */
    public final static int SERVICE_ACCEPT_NETBINDCHANGE	= 0x00000010;
    public final static int SERVICE_ACCEPT_PARAMCHANGE		= 0x00000008;
    public final static int SERVICE_ACCEPT_PAUSE_CONTINUE	= 0x00000002;
    public final static int SERVICE_ACCEPT_SHUTDOWN			= 0x00000004;
    public final static int SERVICE_ACCEPT_STOP				= 0x00000001;
    /**
     * WindowsServiceServer reports this value for both exit codes on a normal stop.
     */
    public final static int NO_ERROR   	 					= 0x00000000;
    public final static int ERROR_SERVICE_SPECIFIC_ERROR   	= 0x0000042A;

    /**
     * A bit mask of the service type constants. The initial status in WindowsService uses
     * SERVICE_WIN32.
     */
    private int serviceType;
    
    /**
     * One of the SERVICE_* state values. The wait loop in WindowsServiceServer runs while this is
     * SERVICE_RUNNING.
     */
    private int currentState;
    /**
     * A mask of SERVICE_ACCEPT_* flags. It is 0 while starting and stopping, and STOP | SHUTDOWN
     * while running.
     */
    private int controlsAccepted;
    
    /** if >0 exit codes must be only registered for the Win32 api */
    private int win32ExitCode;
    
    /** if > 0 this variable must be 0 else checkpoint and waithint should be filled out **/
    private int serviceSpecificExitCode;
    
    /** if the service signals the service manager that an operation takes longer then
    *  the default control timeout (30 seconds) you must fill out a progress checkpoint,
    *  that started with 1. At different stages of the service a different color can be shown
    *  to the desktop user. If the current processing state stays forever in the same state
    *  for which the checkpoint is needed, the service is considered hang and the service manager
    *  stops the service process via a terminate call.
    **/
    private int checkPoint;
    
    /** Memorize the hint that is passed to the service control manager **/
    private int waitHint;			
    
    /**
     * Get the progress checkpoint value for an operation where {@link #getWaitHint} could not
     * be set reliably. If the progress checkpoint increases inside its upper 
     * timebound, the service manager expedites the control timeout to prohibit a long 
     * startup time.
     */
   public int getCheckPoint()
   {
       return this.checkPoint;
   }
    
    /**
	 * Instantiate the WindowsServiceStatus
	 */
	public WindowsServiceStatus()
	{			
	}
    
    /**
	 * Instantiate the WindowsServiceStatus
	 * @param _serviceType service type
	 * @param _currentState current state
	 * @param _controlsAccepted controls accepted
	 * @param _win32ExitCode win32 exit code
	 * @param _serviceSpecificExitCode service specific exit code
	 * @param _checkPoint progress checkpoint
	 * @param _waitHint hint for process completion
	 */
	WindowsServiceStatus(
		int _serviceType,
		int _currentState,
		int _controlsAccepted,
		int _win32ExitCode,
		int _serviceSpecificExitCode,
		int _checkPoint,
		int _waitHint)
	{		
		// Package-private, so code outside this package can only build an empty status and fill it
		// through the setters.
		this.serviceType = _serviceType;
		this.currentState = _currentState;
		this.controlsAccepted = _controlsAccepted;
		this.win32ExitCode = _win32ExitCode;
		this.serviceSpecificExitCode = _serviceSpecificExitCode;
		this.checkPoint = _checkPoint;
		this.waitHint = _waitHint;		
	}

	/**
	 * Sets the progress checkpoint value for an operation where {@link #setWaitHint} could not
	 * be set reliably. If the progress checkpoint increases inside its upper 
	 * timebound, the service manager expedites the control timeout to prohibit a long 
	 * startup time.
	 * @param _checkPoint progress on the way. The go-,stop-,pause- and continuepending states
	 * counts here
	 */
	public void setCheckPoint(int _checkPoint)
	{
		// There is no range check. WindowsServiceServer increments the value and resets it to 0
		// for the running, stopped and stop-pending states.
		this.checkPoint = _checkPoint;
	}

	/**
	 * Get controls accepted bitmask
	 * @return service controls accepted bitmask
	 */
	public int getControlsAccepted()
	{
		return this.controlsAccepted;
	}
	
	/**
	 * Set controls accepted bitmask. Indicates which signals the service accepts.
     * A bitmaks of following specifies the values:
     * {@link #SERVICE_ACCEPT_NETBINDCHANGE},
     * {@link #SERVICE_ACCEPT_PARAMCHANGE},
     * {@link #SERVICE_ACCEPT_PAUSE_CONTINUE},
     * {@link #SERVICE_ACCEPT_SHUTDOWN},
     * {@link #SERVICE_ACCEPT_STOP}
	 * @param _controlsAccepted new controls accepted bitmask
	 */
	public void setControlsAccepted(int _controlsAccepted)
	{
		this.controlsAccepted = _controlsAccepted;
	}

	/**
	 * Get the current state of the service
	 * @return current state of the service
	 */
	public int getCurrentState()
	{
		return this.currentState;
	}

	/**
	 * Set the current state of the service
     * Possible values:
     * {@link #SERVICE_STOPPED},
     * {@link #SERVICE_START_PENDING},
     * {@link #SERVICE_STOP_PENDING},
     * {@link #SERVICE_RUNNING},
     * {@link #SERVICE_CONTINUED_PENDING},
     * {@link #SERVICE_PAUSE_PENDING},
     * {@link #SERVICE_PAUSED}
	 * @param _currentState new current state of the service
	 */
	public void setCurrentState(int _currentState)
	{
		// There is no check that the value is a known state.
		this.currentState = _currentState;
	}
	
	/**
	 * Get service specific exit / error code
	 * @return service specific exit / error code
	 */
	public int getServiceSpecificExitCode()
	{
		return this.serviceSpecificExitCode;
	}

	/**
	 * Set service specific exit / error code
	 * @param _serviceSpecificExitCode service specific exit / error code
	 */
	public void setServiceSpecificExitCode(int _serviceSpecificExitCode)
	{
		this.serviceSpecificExitCode = _serviceSpecificExitCode;
	}

	/**
	 * Get service type
     * Possible values:
     * {@link #SERVICE_KERNEL_DRIVER},
     * {@link #SERVICE_FILE_SYSTEM_DRIVER},
     * {@link #SERVICE_WIN32_OWN_PROCESS},
     * {@link #SERVICE_WIN32_SHARE_PROCESS},
     * {@link #SERVICE_WIN32},
     * {@link #SERVICE_INTERACTIVE_PROCESS},
	 * @return service type
	 */
	public int getServiceType()
	{
		return this.serviceType;
	}

	/**
	 * Set service type
     * Possible values:
     * {@link #SERVICE_KERNEL_DRIVER},
     * {@link #SERVICE_FILE_SYSTEM_DRIVER},
     * {@link #SERVICE_WIN32_OWN_PROCESS},
     * {@link #SERVICE_WIN32_SHARE_PROCESS},
     * {@link #SERVICE_WIN32},
     * {@link #SERVICE_INTERACTIVE_PROCESS},     
	 * @param _serviceType service type
	 */
	public void setServiceType(int _serviceType)
	{
		this.serviceType = _serviceType;
	}	

	/**
	 * Gets the hint for the continuation of pending transactions to the service control
	 * manager. If you have a better progress bar calculation you can make the service 
	 * control timeout shorter then the default 30 seconds.
	 * @return continuation time estimate in ms 
	 */
	public int getWaitHint()
	{
		return this.waitHint;
	}

	/**
	 * Sets the hint for the continuation of pending transactions to the service control
	 * manager. If you have a better progress bar calculation you can make the service 
	 * control timeout shorter the default 30 seconds.
	 * @param _waitHint continuation time estimate in ms 
	 */
	public void setWaitHint(int _waitHint)
	{
		// The value is in milliseconds. WindowsServiceServer reports 5000 (5 s) while pending and
		// 0 once running or stopped.
		this.waitHint = _waitHint;
	}

	/**
	 * Gets the win32 exit error code. As long as the service stop method deregisters itself
	 * from the services.exe this must be no error. 
	 * @return error code
	 */
	public int getWin32ExitCode()
	{
		return this.win32ExitCode;
	}

	/**
	 * Sets the win32 exit error code. As long as the service stop method deregisters itself
	 * from the services.exe this must be no error. 
	 * @param _win32ExitCode error code
	 */
	public void setWin32ExitCode(int _win32ExitCode)
	{
		// WindowsServiceServer reports -1 here when the service thread fails, together with
		// service-specific code 24.
		this.win32ExitCode = _win32ExitCode;
	}

	
    /**
     * @see Object#toString()
     */
    public String toString()
    {
    	// The capacity of 1000 is well above the roughly 150 characters produced, so the builder
    	// never grows.
    	StringBuilder builder = new StringBuilder(1000);
    	// The label reads serverType, but the value appended is serviceType.
    	builder.append("Service Status [serverType=");
    	builder.append(this.serviceType);
    	builder.append(", currentState=");
    	builder.append(this.currentState);
    	builder.append(", controlsAccepted=");
    	builder.append(this.controlsAccepted);
    	builder.append(", win32ExitCode=");
    	builder.append(this.win32ExitCode);
    	builder.append(", serviceSpecificExitCode=");
    	builder.append(this.serviceSpecificExitCode);
    	builder.append(", checkPoint=");
    	builder.append(this.checkPoint);
    	builder.append(", waitHint=");
    	builder.append(this.waitHint);
    	builder.append(']');
    	return builder.toString();
    }

}
