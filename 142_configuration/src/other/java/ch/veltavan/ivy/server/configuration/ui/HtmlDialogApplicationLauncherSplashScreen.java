/*
 * Swing window that shows startup progress and then a link to the started process. Progress
 * updates are handed to the event thread; once the engine is up, the progress widgets are replaced
 * by a clickable link and a Shutdown button. Closing the window, Cancel and Shutdown all end the
 * JVM.
 */
package ch.veltavan.ivy.server.configuration.ui;

import ch.veltavan.awtExt.AWTUtil;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.util.Shell;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

public class HtmlDialogApplicationLauncherSplashScreen extends JFrame implements IHtmlDialogApplicationLauncherUI
{
  private static final long serialVersionUID = 1L;

  private JLabel progressText;
  private JProgressBar progressBar;

  private String applicationName;
  private JPanel panel;
  
  public HtmlDialogApplicationLauncherSplashScreen(String applicationName)
  {
    super(applicationName);
    this.applicationName = applicationName; 
    initGui();
    pack();
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    AWTUtil.centerWindowOnScreen(this);
  }
  
  private void initGui()
  {
    panel = new JPanel(new GridBagLayout());
    getContentPane().add(panel);
    
    JLabel label = new JLabel("Please wait while starting " + applicationName + " ...");
    AWTUtil.constrain(panel, label, 0, 0, 1, 1, 0, GridBagConstraints.NORTHWEST, 0.0, 0, 15, 5, 0, 5);
    
    // The range 0 to 1000 matches the values the launcher passes, from the database stage through
    // 600, 750, 900 and 950 to 1000 when the browser is opened.
    progressBar = new JProgressBar(0, 1000);
    AWTUtil.constrain(panel, progressBar, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 5, 5, 0, 5);

    progressText = new JLabel("");
    AWTUtil.constrain(panel, progressText, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 5, 0, 5);
    
    JButton cancel = new JButton("Cancel");
    // Cancel exits with -1 at any time, including while the engine is still starting.
    cancel.addActionListener((e) -> System.exit(-1));
    AWTUtil.constrain(panel, cancel, 0, 3, 1, 1, 0, GridBagConstraints.SOUTHEAST, 0.0, 0.0, 5, 5, 15, 5);
  }
  
  @Override
  public void setProgress(final int progress, final String text)
  {
    // Updates are queued on the event dispatch thread because callers need not run on it; the text
    // gets a trailing ellipsis, e.g. Setup projects ...
    SwingUtilities.invokeLater(() -> {
      progressBar.setValue(progress);
      progressText.setText(text + " ...");
    });
  }

  @Override
  public void showStartedDialog(final String processtUri)
  {
    // All startup widgets are dropped and the panel is rebuilt; pack resizes the frame to the new
    // content before revalidate lays it out.
    panel.removeAll();
    
    JLabel infoLabel = new JLabel("Your Engine Configuration should have started in your browser.");
    AWTUtil.constrain(panel, infoLabel, 0, 1, 1, 1, 0, GridBagConstraints.NORTH, 0.0, 0.0, 15, 5, 0, 5);
    
    JLabel configUiLabel = new JLabel("<html><p><a href=\"#\">Click here to open the Engine Configuration</a></p></html>");
    // The anchor in the label is only styling; this mouse listener does the navigation, and its
    // setCursor calls act on the enclosing frame.
    configUiLabel.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          try
          {
            Shell.openUrl(processtUri);
          }
          catch (IOException ex)
          {
            // A failed browser launch is reported through the same error dialog as startup
            // failures.
            showError(ex);
          }
        }
        @Override
        public void mouseEntered(MouseEvent e)
        {
          Cursor cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
          setCursor(cursor);
        }
        @Override
        public void mouseExited(MouseEvent e)
        {
          Cursor cursor = Cursor.getDefaultCursor();
          setCursor(cursor);
        }
      }
    );
    AWTUtil.constrain(panel, configUiLabel, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, 0.0, 0.0, 5, 5, 5, 5);    
    
    JButton exitButton = new JButton("Shutdown");
    exitButton.addActionListener((e) -> 
    { 
      System.exit(-1);
    });
    AWTUtil.constrain(panel, exitButton, 0, 3, 1, 1, 0, GridBagConstraints.SOUTHEAST, 0, 0, 5, 5, 5, 5);
    pack();
    
    revalidate();
  }

  @Override
  public void open()
  {
    try
    {
      // invokeAndWait makes the frame visible before start goes on to database creation; if it
      // throws, the exception is dropped and startup continues.
      SwingUtilities.invokeAndWait(() -> setVisible(true));
    }
    catch (Exception ex)
    {
    }
  }

  @Override
  public boolean shouldStartApplicationAutomatically()
  {
    // Returning true makes the launcher open the process URL in the browser.
    return true;
  }

  @Override
  public void showError(Throwable th)
  {
    th.printStackTrace();
    
    // The title names the product via Advisor, the detail is the throwable's message, and the
    // stack trace is also printed to standard error.
    ErrorInfo errInfo = new ErrorInfo("Error",
            "Could not start " + Advisor.getAdvisor().getApplicationShortName() + " Server Configuration", 
            th.getMessage(), "Error", th, Level.SEVERE, null);
    JXErrorPane.showDialog(null, errInfo);
  }
}
