package ch.veltavan.util.jnlp;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Abstract base class for simple console or GUI applications
 */

public abstract class AbstractSimpleConsoleApplication
{
  private String messageTitle = "Message";
  private boolean isDebug = false;
  private boolean isGuiAvailable = true;
  private boolean isLfSet = false;
  
  
  protected AbstractSimpleConsoleApplication(String[] args, String messageDialogTitle)
  {
    messageTitle = messageDialogTitle;
    
    readArgs(prepareArgs(args));
    setLookAndFeel();
  }
    
  protected boolean isDebug()
  {
    return isDebug;
  }
  
  protected boolean isGuiAvailable()
  {
    return isGuiAvailable;
  }  

  final protected void setLookAndFeel()
  {
    boolean doSetLf = !isLfSet && isGuiAvailable && !GraphicsEnvironment.isHeadless();
    if (!doSetLf) { return;}

    try
    {
      UIManager.setLookAndFeel(
          UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception ex)
    {
      debug("Could not set system look-and-feel: " + ex);
    }
    isLfSet = true;
  }

  /**
   * Strips a leading '-' from each of the given arguments.
   * @param args the given arguments
   * @return the arguments without the '-'
   */
  private List<String> prepareArgs(String[] args)
  {
    List<String> arglist = new ArrayList<String>();
    for (int i=0; i< args.length; i++)
    {
      if (args[i].startsWith("-"))
      { arglist.add(args[i].substring(1)); } 
      else { arglist.add(args[i]); }
    }
    return arglist;
  }

  /**
   * Reads the given arguments and applies them to this instance.
   * @param args the arguments without '-' 
   */
  protected void readArgs(List<String> args)
  {
    isGuiAvailable = !GraphicsEnvironment.isHeadless();
    List<String> argsCopy = new ArrayList<String>(args);
    for(String arg : argsCopy)
    {
      if ("help".equalsIgnoreCase(arg))
      {
        printHelpAndExit(true, true);
      }
      else if ("nogui".equalsIgnoreCase(arg))
      {
        isGuiAvailable = false;
        args.remove(arg);
      }
      else if ("debug".equalsIgnoreCase(arg))
      {
        isDebug = true;
        args.remove(arg);
      }
    }
  }

  /**
   * Writes an error message
   * @param msg the message
   */
  protected void error(String msg)
  {
    message(msg, JOptionPane.ERROR_MESSAGE, "Error");
  }

  /**
   * Writes a message
   * A dialog is used if GUI is available. Otherwise the message is sent to console. 
   * @param msg the message
   * @param messageType one of JOptionPane message types
   * @param titleExt an extra to be added to the dialog title of this instance  
   */
  protected void message(String msg, int messageType, String titleExt)
  {
    setLookAndFeel();

    if (isGuiAvailable && !GraphicsEnvironment.isHeadless())
    {
      String title = messageTitle + " : " + titleExt;
      JOptionPane.showMessageDialog(null, msg, title, messageType);
    }
    else
    {
      switch (messageType)
      {
        case JOptionPane.ERROR_MESSAGE:
          System.err.println(msg);
          break;
        default:
          System.out.println(msg);
          break;
      }
    }
  }

  protected final void debug(String msg)
  {
    if (isDebug) { System.out.println(msg); }
  }

  /**
   * Prints the help.<br> 
   * If doExit is true, the application exits. 
   * @param printHelp
   * @param doExit
   */
  protected void printHelpAndExit(boolean printHelp, boolean doExit)
  {
    if (printHelp) { printHelp(); }
    if (doExit) { System.exit(1); }
  }

  /**
   * Prints the help.
   */
  protected abstract void printHelp();
  
}
