// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.container.servlet.client;

import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Retries a failed round trip up to the maximum retry count, sleeping in between; if confirm retrying is set,
 * the user is asked first (option 0 retries, anything else gives up).
 */
public class DefaultConnectorCommandFailureStrategy implements IConnectorCommandFailureStrategy
{
  private boolean confirmRetrying;
  private int maxRetryCount = 3;
  private int sleepTime = 1000;

  public void setConfirmRetrying(boolean confirmRetrying)
  {
    this.confirmRetrying = confirmRetrying;
  }

  public void setMaxRetryCount(int maxRetryCount)
  {
    this.maxRetryCount = maxRetryCount;
  }

  /** @param sleepTime milliseconds between the retries */
  public void setSleepTime(int sleepTime)
  {
    this.sleepTime = sleepTime;
  }

  @Override
  public List<Object[]> handleFailure(ConnectorCommand command, IOException failure) throws IOException
  {
    IOException last = failure;
    for (int retry = 0; retry < maxRetryCount; retry++)
    {
      if (confirmRetrying && showConfirmDialog(command) != 0)
      {
        break;
      }
      try
      {
        Thread.sleep(sleepTime);
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
        break;
      }
      try
      {
        return command.execute();
      }
      catch (IOException ex)
      {
        last = ex;
      }
    }
    throw last;
  }

  /** asks the user whether to retry; 0: retry */
  protected int showConfirmDialog(ConnectorCommand command)
  {
    return JOptionPane.showConfirmDialog(null, "The connection to the server failed. Retry?", "Connection problem",
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ? 0 : 1;
  }
}
