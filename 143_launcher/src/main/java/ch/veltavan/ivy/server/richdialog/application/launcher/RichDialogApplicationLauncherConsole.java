/*
 * Text front end for the launcher: it prints a banner, one dot per progress report, and a link to
 * the process start instead of starting the client itself. Because
 * shouldStartApplicationAutomatically returns false, start() goes straight to close(), which waits
 * for ENTER on standard input and then exits the JVM with status 0.
 */
package ch.veltavan.ivy.server.richdialog.application.launcher;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A console ui for <code>RichDialogApplicationLauncher</code> instances.
 */
public class RichDialogApplicationLauncherConsole implements IRichDialogApplicationLauncherUI
{
///////////////////////
// member variables
///////////////////////

    /**
     * The application name.
     */
    private String applicationName;
    
///////////////////////
// constructor
///////////////////////

    public RichDialogApplicationLauncherConsole(String _applicationName)
    {
        assert _applicationName != null : "Parameter _applicationName must not be null";
        applicationName = _applicationName;
    }

///////////////////////
// implement IRichDialogApplicationLauncherUI
///////////////////////
    
    public void close()
    {
        System.out.println();
        System.out.print("After you have finished using the ");
        System.out.print(applicationName);
        System.out.println(" rich dialog application,");
        System.out.println("press a ENTER to shutdown.");
        // Any byte ends the wait, and so does end of input, where read returns -1 at once; a read
        // error is ignored so the exit still happens.
        try {System.in.read();} catch (IOException exc) {}
        System.exit(0);
    }
    
    public void open()
    {
        System.out.println("=====================================================================");
        System.out.print(" ");
        System.out.println(applicationName);
        System.out.println("=====================================================================");
    }
    
    public void setProgress(int amountProgressed, String description)
    {
        // The amount and description are ignored; each call only adds one dot to the current line.
        System.out.print(".");
    }
            
    public boolean shouldStartApplicationAutomatically(int port, String requestUri)
    {
        System.out.println();
        System.out.println("=====================================================================");
        System.out.println("Engine is now running and ready to serve.");
        System.out.println();
        System.out.print("You can start the ");
        System.out.print(applicationName);
        System.out.println(" rich dialog application using the following link:");
        System.out.println();
        System.out.print("http://");

        // Falls back to localhost when the local host name cannot be resolved.
        try
        {
	        System.out.print(InetAddress.getLocalHost().getHostName());
        }
        catch(Exception ex)
        {
            System.out.print("localhost");
        }
        
        System.out.print(':');
        System.out.print(port);
        System.out.print("/ivy/pro/");
        System.out.println(requestUri);
        // False makes start() skip startApplication, leaving the user to open the link.
        return false;
    }
    
    public void showError(Throwable th)
    {
        th.printStackTrace();
    }

}
