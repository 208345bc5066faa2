package ch.veltavan.server.win;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Gives access to a windows service through the native service manager
 */
public class WindowsServiceHandler
{
    /**
     * Start types accepted by setStartType and returned by getStartType.
     */
    public static final int START_TYPE_AUTO = 0x00000002;
    public static final int START_TYPE_MANUAL = 0x00000003;
    public static final int START_TYPE_DISABLED = 0x00000004;

    /**
     * States returned by getServiceState, numbered like the WindowsServiceStatus states. main uses
     * them directly as array indexes.
     */
    public static final int STOPPED = 0x00000001;
    public static final int START_PENDING = 0x00000002;
    public static final int STOP_PENDING = 0x00000003;
    public static final int RUNNING = 0x00000004;
    public static final int CONTINUE_PENDING = 0x00000005;
    public static final int PAUSE_PENDING = 0x00000006;
    public static final int SERVICE_PAUSED = 0x00000007;

    /**
     * getServiceUserName maps this account name to null.
     */
    private static final String LOCAL_SYSTEM_USER = "LocalSystem";
    
    // fields
    private final String serviceName;
    private final String displayName;
    private int startType;
    private String serviceUserName;
    private final String binaryPathName;
    private final long serviceHandle;
    /**
     * Changed in place by addDependOnService and removeDependOnService, so the list handed to the
     * constructor must be modifiable.
     */
    private final List<String> dependOnServices;    
    
    
    /**
     * Loads the native library before any native method of this class can run.
     */
    static
    {
        System.loadLibrary("JavaWindowsServiceHandler");
    }

    /**
     * Private, so instances come only from the native openService and createService.
     */
    private WindowsServiceHandler(
        long _serviceHandle,
        String _serviceName,
        String _displayName,
        String _binaryPathName,
        String _serviceUserName,
        int _startType,
        List<String> _dependOnServices)
    {
        this.serviceHandle = _serviceHandle;
        this.serviceName = _serviceName;
        this.displayName = _displayName;
        this.binaryPathName = _binaryPathName;
        this.serviceUserName = _serviceUserName;
        this.startType = _startType;
        this.dependOnServices = _dependOnServices;
    }

    public static native WindowsServiceHandler openService(String serviceName)
        throws WindowsServiceException;
    
    public static native List<String> getServiceNames() throws WindowsServiceException;
    
    public static native WindowsServiceHandler createService(String serviceName, String displayName, String binaryPathName)
        throws WindowsServiceException;
    
    public native int getServiceState() throws WindowsServiceException;
    
    public native void startService() throws WindowsServiceException;
    
    public native void stopService() throws WindowsServiceException;

    private native void close();
    
    public String getServiceName()
    {
        return this.serviceName;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public int getStartType()
    {
        return this.startType;
    }
    
    public String getServiceUserName()
    {
        // Returns null both when no user is set and for LocalSystem, so callers cannot tell these
        // two cases apart.
        if (this.serviceUserName != null)
        {
            if (LOCAL_SYSTEM_USER.equals(this.serviceUserName))
            {
                return null;
            }
            
            return this.serviceUserName;
        }
        return this.serviceUserName;
    }

    public String getBinaryPathName()
    {
        return this.binaryPathName;
    }

    /**
     * Releases the native service handle. finalize calls the same close if this is never called.
     */
    public void release()
    {
        this.close();        
    }

    protected void finalize() throws Throwable
    {
        this.close();
    }

    public static void main(String[] args)
    {
        // Index 0 is a filler, so state codes 1 to 7 index their names directly.
        String[] states = 
        {
            ".",
            "Stopped",
            "Start pending",
            "Stop pending",
            "Running",
            "Continue pending",
            "Pause pending",
            "Paused"
        };
        
        // The catch is outside the loop. Any exception, including a state code outside 0 to 7,
        // ends the whole console session.
        try
        {
            InputStreamReader isr = new InputStreamReader(System.in);
            BufferedReader br = new BufferedReader(isr);
            for (;;)
            {
                System.out.println("Windows Service Controller");
                System.out.println("---------------------");
                System.out.println("list: Lists all services");
                System.out.println("stop: Stops a service");
                System.out.println("start: Starts a service");
                System.out.println("info: Prints information about a service");
                System.out.println("exit: Exits");
                
                String command = br.readLine();
                if ("list".equalsIgnoreCase(command))
                {
                    int count = 0;
                    
                    for (String name : WindowsServiceHandler.getServiceNames())
                    {
                        count++;
                        // Breaks before every fifth name counted since the last break. The first
                        // line therefore holds four names, later lines five.
                        if ((count % 5) == 0)
                        {
                            System.out.println();
                            count = 0;
                        }
                        System.out.print(name + ", ");
                    }
                    System.out.println();
                }
                else
                    if ("stop".equalsIgnoreCase(command))
                    {
                        System.out.print("Servicename:");
                        command = br.readLine();
                        WindowsServiceHandler sh = WindowsServiceHandler.openService(command);
                        // A null from openService means the service was not found. The continue
                        // skips the not-found message.
                        if (sh != null)
                        {
                            sh.stopService();
                            sh.release();
                            continue;
                        }
                        System.out.println("Service '" + command + "' not found");
                    }
                else
                    if ("start".equalsIgnoreCase(command))
                    {
                        System.out.print("Servicename:");
                        command = br.readLine();
                        WindowsServiceHandler sh = WindowsServiceHandler.openService(command);
                        if (sh != null)
                        {
                            sh.startService();
                            sh.release();
                            continue;
                        }
                        System.out.println("Service '" + command + "' not found");
                    }
                else
                    if ("info".equalsIgnoreCase(command))
                    {
                        System.out.print("Servicename:");
                        command = br.readLine();
                        WindowsServiceHandler sh = WindowsServiceHandler.openService(command);
                        if (sh != null)
                        {
                            System.out.println("Service Name: " + sh.getServiceName());
                            System.out.println("Display Name: " + sh.getDisplayName());
                            System.out.println("Binary Path:  " + sh.getBinaryPathName());
                            System.out.println("User Name:    " + sh.getServiceUserName());
                            System.out.println("Start Kind:   " + sh.getStartType());
                            System.out.println("State:        " + states[sh.getServiceState()]);
                            sh.release();
                            continue;
                        }
                        System.out.println("Service '" + command + "' not found");
                    }
                else
                    if (command == null || "exit".equalsIgnoreCase(command))
                    {
                        break;
                    }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Set the start type of this windows service. Changes the
     * SERVICE_DEMAND_START, SERVICE_AUTO_START or SERVICE_DISABLED flag of the registry
     * @param _serviceStartType new service start type
     * @throws WindowsServiceException
     */
    public void setStartType(int _serviceStartType) throws WindowsServiceException
    {
        // The native call comes first, so the cached start type changes only if it succeeds.
        setStartTypeNative(_serviceStartType);
        this.startType = _serviceStartType;
    }

    /** 
     * Sets the user credentials for this windows service. Local system service may have
     * a password or user null.
     * @param _userName
     * @param _password
     * @throws WindowsServiceException
     */
    public void setServiceUser(String _userName, String _password) throws WindowsServiceException
    {
       // The user name is cached only after the native call succeeds. The password is never kept
       // in this object.
       setServiceUserNative(_userName, _password);
       this.serviceUserName = _userName;
    }

    private native void setStartTypeNative(int _startType) throws WindowsServiceException;

    private native void setServiceUserNative(String _userName, String _password) throws WindowsServiceException;

    /**
     * Delete this service form the windows system. After contacting this method
     * the whole object must not be used anymore
     * @throws WindowsServiceException
     */
    public native void deleteService() throws WindowsServiceException;
    
    /**
     * Add a service on which this service depends. If you add more than one you
     * need call separate cause this services must exist and it only exists if the
     * last add service command does not throw an exception.
     * @param _dependOnServiceName name of depended service
     * @throws WindowsServiceException
     */
    public void addDependOnService(String _dependOnServiceName) throws WindowsServiceException
    {
        try
        {
            // The name is added before the native call and removed again if that call fails, so
            // the cached list is as before.
            this.dependOnServices.add(_dependOnServiceName);        
            setDependOnServices(this.dependOnServices);
        }
        catch (WindowsServiceException ex)
        {
            this.dependOnServices.remove(_dependOnServiceName);
            throw ex;
        }
    }
    
    /**
     * Remove a service on which this service depends. If you remove more than one you
     * need call separate cause this services must exist and it only exists if the
     * last remove service command does not throw an exception.
     * @param _dependOnServiceName name of depended service
     * @throws WindowsServiceException
     */
    public void removeDependOnService(String _dependOnServiceName) throws WindowsServiceException
    {
        try
        {
            // Nothing is sent when the name was not in the list. On failure the name is added back
            // at the end, so the list order may change.
            if(this.dependOnServices.remove(_dependOnServiceName))
            {
                setDependOnServices(this.dependOnServices);
            }
        }
        catch (WindowsServiceException ex)
        {
            this.dependOnServices.add(_dependOnServiceName);
            throw ex;
        }
    }
    
    private native void setDependOnServices(List<String> _dependOnServices)
        throws WindowsServiceException;

    /**
     * Get the services on which this service depends.
     * @return the list of names of services on which this services depends
     */
    public List<String> getDependOnServices()
    {
        // Returns the internal list itself. Changing it does not trigger the native update.
        return this.dependOnServices;
    }
    
    /**
     * Service objects have their own exit codes. If the exit code is 0 no error occured
     * @return service exit code
     */
    public native int getExitCode();
}
