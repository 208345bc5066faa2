/*
 * Swing window shown during launch, with a wait message, a progress bar, a status line and a
 * Cancel button that exits the JVM with -1. The bar runs from 0 to 1000, the scale the launcher
 * and its listeners report on. open and close run on the event dispatch thread and block until
 * done, while setProgress only queues its update, so any thread may call it. The window always
 * asks for the client to start automatically, and errors go to standard error and to an error
 * dialog.
 */
package ch.veltavan.ivy.server.richdialog.application.launcher;

import ch.veltavan.awtExt.AWTUtil;
import ch.veltavan.ivy.Advisor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

/**
 * A splash screen for <code>RichDialogApplicationLauncher</code> instances.
 */
public class RichDialogApplicationLauncherSplashScreen extends JFrame implements IRichDialogApplicationLauncherUI
{
///////////////////////
// member variables
///////////////////////

	private static final long serialVersionUID = 1L;
    private JLabel progressText;
    private JProgressBar progressBar;
    private String applicationName;
            
///////////////////////
// constructor
///////////////////////
    
    public RichDialogApplicationLauncherSplashScreen(String _applicationName)
    {
        // The application name doubles as the window title.
        super(_applicationName);
    	
        applicationName = _applicationName;
        
        initGui();
        pack();
        setResizable(false);
        // Closing the window ends the JVM, as Cancel does, rather than just hiding it.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // Centered after pack(), once the window's size is known.
        AWTUtil.centerWindowOnScreen(this);
    }

///////////////////////
// private functions
///////////////////////

    private void initGui()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        getContentPane().add(panel);

        JLabel label =
            new JLabel("Please wait while starting " + applicationName + " ...");
        // row 1
        AWTUtil.constrain(
            panel,
            label,
            0,
            0,
            1,
            1,
            GridBagConstraints.NONE,
            GridBagConstraints.NORTHWEST,
            0.0,
            0.0,
            15,
            5,
            0,
            5);

        // Maximum 1000 matches the launcher's scale, so a report of 850 fills the bar to 85
        // percent.
        progressBar = new JProgressBar(0, 1000);
        AWTUtil.constrain(
            panel,
            progressBar,
            0,
            1,
            1,
            1,
            GridBagConstraints.HORIZONTAL,
            GridBagConstraints.NORTHWEST,
            1.0,
            0.0,
            5,
            5,
            0,
            5);

        progressText = new JLabel("");
        AWTUtil.constrain(
            panel,
            progressText,
            0,
            2,
            1,
            1,
            GridBagConstraints.NONE,
            GridBagConstraints.NORTHWEST,
            0.0,
            0.0,
            0,
            5,
            0,
            5);
            
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Ends the JVM at once with -1, whichever startup step is running.
                System.exit(-1);
            }
       });
       AWTUtil.constrain(
        panel,
        cancel,
        0,
        3,
        1,
        1,
        GridBagConstraints.NONE,
        GridBagConstraints.SOUTHEAST,
        0.0,
        0.0,
        5,
        5,
        15,
        5);
    }
    
///////////////////////
// implement IRichDialogApplicationLauncherUI
///////////////////////

	public void setProgress(final int progress, final String text)
    {
        // Queued with invokeLater so server and job threads never wait on the UI; queued updates
        // run in the order they were posted.
        SwingUtilities.invokeLater(new Runnable() 
        {
            public void run()
            {
                progressBar.setValue(progress);
                progressText.setText(text + " ...");
            }
        });
    }
    
    public void close()
    {
        try
        {
            // Waits until the frame is disposed; any exception during the wait is swallowed, so
            // close never fails.
            SwingUtilities.invokeAndWait(new Runnable() 
            {
                public void run()
                {
                    dispose();
                }
            });
        }
        catch (Exception ex) 
        { }    	
    }    
    
    public void open()
    {
        try
        {
            // Blocks until the frame is visible, so the first progress reports land on a shown
            // window; failures are swallowed.
            SwingUtilities.invokeAndWait(new Runnable() 
            {
                public void run()
                {
                    setVisible(true);
                }
            });
        }
        catch (Exception ex) 
        { }    	    	
    }
    
    public boolean shouldStartApplicationAutomatically(int port, String requestUri)
    {
        // Always true, so start() fetches the JNLP and runs the client in this JVM.
        return true;
    }
    
    public void showError(Throwable th)
    {
    	// The stack trace goes to standard error before the dialog opens.
    	th.printStackTrace();
        ErrorInfo errInfo =
            new ErrorInfo("Error", // title
            	"Could not start " + Advisor.getAdvisor().getApplicationShortName() + " Server Configuration",
                th.getMessage(),
                "Error",
                th,
                Level.SEVERE,
                null);

        // The dialog's message names the server configuration through the Advisor, not
        // applicationName.
        JXErrorPane.showDialog(null, errInfo); 
    }
}
