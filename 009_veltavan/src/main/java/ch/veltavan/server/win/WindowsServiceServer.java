package ch.veltavan.server.win;

import ch.veltavan.log.Logger;
import ch.veltavan.server.Server;

/**
 * Windows server implementation. When this class is used all complexity of the server 
 * framework will be loaded.
 */
public class WindowsServiceServer extends WindowsService
{
	/**
	 * Initialized logger handle for {@link WindowsServiceServer} class
	 */
    private final static Logger LOGGER = Logger.getPackageLogger(WindowsServiceServer.class);
    private final Server server;

    protected WindowsServiceServer(long serviceHandle, Server server)
    {
        super(serviceHandle);
        this.server = server;
    }
    
    /**
	 * Called by the service manager to control a running or paused service!
	 * @param _opCode the op code defined in {@link WindowsService}
	 * @exception WindowsServiceException if the status could not be reported
     */
	@Override
    public synchronized void control(int _opCode) throws WindowsServiceException
	{
		LOGGER.debug("WindowsServiceSErver::control({0}) entry", _opCode);
        try
        {
            // getStatus returns the shared object, so the changes below alter the state that the
            // wait loop in runService checks. The method is synchronized because notifyAll needs
            // this monitor.
            WindowsServiceStatus status = getStatus();
            
            switch(_opCode)
            {
                case WindowsService.SERVICE_CONTROL_STOP:
                case WindowsService.SERVICE_CONTROL_SHUTDOWN:
                {        
                    // Leaving RUNNING ends the wait loop in runService once notifyAll wakes it.
                    status.setCurrentState(WindowsServiceStatus.SERVICE_STOP_PENDING);
                    // No further controls are accepted while stopping.
                    status.setControlsAccepted(0);
                    // The checkpoint restarts at 0, so reportStopProgress then reports 1.
                    status.setCheckPoint(0);
                    status.setWaitHint(5000);
                    status.setWin32ExitCode(WindowsServiceStatus.NO_ERROR);
                    setStatus(status);
                    notifyAll();
                    break;
                }
                default:
                {
                    // Other codes, such as interrogate, re-report the current status unchanged.
                    setStatus(status);
                    break;
                }
            }
        }
        catch(WindowsServiceException ex)
        {
            LOGGER.error("Error in WindowsServiceServer::control method", ex);
            throw ex;
        }
        LOGGER.debug("WindowsServiceSErver::control() leave");
	 }  
    
    /**
     * the Java implementation calls this method when the service status of the 
     * windows service manager is set to {@link WindowsServiceStatus#SERVICE_START_PENDING}
     * This means the service is started in a different thread and this methods returns fast.
     */
    public void main(String[] _argv) throws WindowsServiceException
    {
        // Reports progress before starting the thread, then returns at once. The service work runs
        // in runService.
        reportStartProgress(); 
        WindowsServiceMainThread thread = new WindowsServiceMainThread();
        thread.start(); 
    }
    
    /**
     * Report correct progress
     * @throws WindowsServiceException
     */
    public void reportStartProgress() throws WindowsServiceException
    {
        WindowsServiceStatus status = getStatus();
        status.setCurrentState(WindowsServiceStatus.SERVICE_START_PENDING);
        // Starting from the initial checkpoint of 100, main reports 101, and runService reports
        // 102 and 103.
        status.setCheckPoint(status.getCheckPoint()+1); // => increment
        status.setWaitHint(5000);
        status.setWin32ExitCode(WindowsServiceStatus.NO_ERROR);
        setStatus(status);         
    }
    
    /**
     * Report correct progress
     * @throws WindowsServiceException
     */
    public void reportStopProgress() throws WindowsServiceException
    {
        WindowsServiceStatus status = getStatus();
        status.setCurrentState(WindowsServiceStatus.SERVICE_STOP_PENDING);
        status.setCheckPoint(status.getCheckPoint()+1); // => increment
        status.setWaitHint(5000);
        status.setWin32ExitCode(WindowsServiceStatus.NO_ERROR);
        setStatus(status);        
    }
    
    /**
     * Report the service is running
     * @throws WindowsServiceException
     */
    private void reportRunning() throws WindowsServiceException
    {
        WindowsServiceStatus status = getStatus();
        status.setCurrentState(WindowsServiceStatus.SERVICE_RUNNING);
        // The running state carries no progress, so the checkpoint and wait hint are 0.
        status.setCheckPoint(0);
        status.setWaitHint(0);
        status.setWin32ExitCode(WindowsServiceStatus.NO_ERROR);
        status.setControlsAccepted(
            WindowsServiceStatus.SERVICE_ACCEPT_STOP | WindowsServiceStatus.SERVICE_ACCEPT_SHUTDOWN);
        setStatus(status);        
    }
    
    /**
     * Report the service is stopped
     * @param _win32ExitCode Win32 exit code to report
     * @param _serviceSpecificExitCode Service specific exit code
     * @throws WindowsServiceException
     */
    private void reportStop(int _win32ExitCode, int _serviceSpecificExitCode)
        throws WindowsServiceException
    {
        WindowsServiceStatus status = getStatus();
        status.setCurrentState(WindowsServiceStatus.SERVICE_STOPPED);
        status.setCheckPoint(0);
        status.setWaitHint(0);
        status.setWin32ExitCode(_win32ExitCode);
        status.setServiceSpecificExitCode(_serviceSpecificExitCode);
        setStatus(status);
        // Hands the Win32 exit code to destroyServerProcess. Nothing in runService follows this
        // call.
        this.server.destroyServerProcess(_win32ExitCode);
    }    
    
    
	/**
	 * Runs the server in the service main thread. Starts the server, reports the
	 * service as running and waits until a stop or shutdown is requested, then
	 * stops the server and reports the service as stopped.
	 */
	public void runService() throws WindowsServiceException 
	{	
        // This call is outside the try. If it fails, the exception goes to the thread's handler
        // and no stopped status is sent.
        reportStartProgress();         
		try
		{
            // The console is redirected before the server starts, so the server's output goes to
            // the file.
            this.server.redirectConsoleToFile();
            reportStartProgress();
            this.server.start();
            reportRunning();
                
			synchronized (this) 
            {
                // Loops rather than waiting once, so a wakeup that leaves the state at RUNNING
                // goes back to waiting.
                while ((getStatus().getCurrentState() == WindowsServiceStatus.SERVICE_RUNNING))
                {
                	wait();
                }
            }
            
            reportStopProgress();
            this.server.stop();
            // A normal stop reports NO_ERROR for both exit codes. Any throwable in the try,
            // including one from reportStop itself, leads to reportStop(ERROR_SERVICE_SPECIFIC_ERROR,
            // EXCEPTION_IN_JAVA_WINDOWS_SERVICE).
            reportStop(WindowsServiceStatus.NO_ERROR, WindowsServiceStatus.NO_ERROR);
        }
        catch (Throwable ex)
        {
            /** In case that we run into an exception or some serious
             * error we must inform services.exe about this problem
             * and report the service as stopped
             */
            reportStop(WindowsServiceStatus.ERROR_SERVICE_SPECIFIC_ERROR, EXCEPTION_IN_JAVA_WINDOWS_SERVICE);
        }
	}
    
    /**
     * @return the server instance which is controlled by this windows service
     */
    public Server getServer()
    {
        return this.server;
    }

    /**
     * Thread in which the service runs the server
     */
    private class WindowsServiceMainThread extends Thread
    {
        /**
         * Creates the thread with its fixed name
         */
        public WindowsServiceMainThread()
        {
            super("Windows Service Main Thread");
        }

        /**
         * Implementation of the Thread.run method for processing windows service requests
         */
        public void run()
        {
            try
            {
                runService();
            }
			catch (WindowsServiceException ex)
			{
				// Logs a WindowsServiceException from runService, such as a failing first start
				// report. The thread then ends.
				LOGGER.fatal("Error in windows service main thread", ex);
			}
        }
    }
    
}
