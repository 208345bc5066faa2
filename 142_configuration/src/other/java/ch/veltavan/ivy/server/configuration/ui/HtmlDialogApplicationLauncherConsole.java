/*
 * Console form of the launcher UI for headless runs: it prints a banner, one dot per progress
 * step, and finally the process URL, then keeps the process alive until Enter is pressed.
 */
package ch.veltavan.ivy.server.configuration.ui;

import java.io.IOException;

public class HtmlDialogApplicationLauncherConsole implements IHtmlDialogApplicationLauncherUI
{
  private static final String SEPARATOR = "=====================================================================";
  
  private String applicationName;
  
  public HtmlDialogApplicationLauncherConsole(String applicationName)
  {
    this.applicationName = applicationName;
  }
  
  @Override
  public void open()
  {
    System.out.println(SEPARATOR);
    System.out.print(" ");
    System.out.println(applicationName);
    System.out.println(SEPARATOR);
  }

  @Override
  public void setProgress(int progress, String text)
  {
    // The progress value and text are ignored; each call prints one dot on the same line.
    System.out.print(".");
  }

  @Override
  public boolean shouldStartApplicationAutomatically()
  {
    // Returning false means the launcher only prints the URL and never opens a browser.
    return false;
  }
  
  @Override
  public void showError(Throwable th)
  {
    th.printStackTrace();
  }

  @Override
  public void showStartedDialog(String processUri)
  {
    System.out.println();
    System.out.println(SEPARATOR);
    System.out.println("Engine is now running and ready to serve.");
    System.out.println();
    System.out.print("You can start the ");
    System.out.print(applicationName);
    System.out.println(" application using the following link:");
    System.out.println();
    System.out.println(processUri);
    System.out.print("After you have finished using the ");
    System.out.print(applicationName);
    System.out.println(" application,");
    System.out.println("press a ENTER to shutdown.");
    // Blocks on standard input and then exits the JVM with 0, so in headless mode the launcher's
    // start never returns normally.
    waitForInput();
    System.exit(0);
  }
  
  private void waitForInput()
  {
    try
    {
      System.in.read();
    }
    catch (IOException e)
    {
    }
  }
}
