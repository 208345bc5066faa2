/*
 * A dialog that lets the user type a URL, checks it in the background and downloads the resource
 * into a temporary file. Each edit of the text field disables Download and schedules a
 * ValidateUrlTask on the shared timer; the task opens a connection, stores it, the content length
 * and the validation stream in fields, and refreshes the UI on the SWT thread. Pressing Download
 * starts a DownloadThread that reads from the stored connection into getTempFile(), posts progress
 * updates, and closes the dialog as OK when done. Closing or cancelling calls stopTimerTask to end
 * the timer, interrupt the download and close the validation stream.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions.dialog;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.io.TemporaryFile;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ContentObjectInputUrlDialog extends MessageDialog
{
  private static final String DIALOG_TITLE = "Add Content Object from URL";
  private static final String MSG_INPUT_URL = "URL to downlaod";
  private static final String MSG_VALIDATING = "Validating...";
  private static final String MSG_VALIDATED_CO_INFO_PATTERN = "Detected file with size of %s";
  private static final String MSG_DOWNLOADED_PATTERN = "Downloaded %d%%";
  private static final String WARNING_INVALID_URL = "The URL is invalid";
  private static final String WARNING_NO_RESOURCE = "There is no resource for this URL";
  private static final String ERROR_DOWNLOAD = "Cannot download resource";

  private static final int DOWNLOAD_BUTTON_ID = 0;
  private Button downloadBtn;

  private String url;
  private URLConnection connection = null;
  /**
   * Stays -1 when the server does not report a length, which keeps the progress message from being
   * shown.
   */
  private int contentLength = 0;
  private int downloadedLength = 0;
  private boolean validated;
  private String msg = MSG_INPUT_URL;
  private int msgType = NONE;
  private final Timer timer = new Timer();
  /**
   * Starts out never scheduled, so its scheduledExecutionTime() is 0 and the first keystroke
   * always schedules a validation.
   */
  private ValidateUrlTask validateUrlTask = new ValidateUrlTask();
  private DownloadThread downloadThread = new DownloadThread();
  private Path tmpFile;
  private InputStream validationStream;

  private Text urlText;

  public ContentObjectInputUrlDialog(Shell parentShell)
  {
    // The empty label array leaves button creation entirely to createButtonsForButtonBar.
    super(parentShell, DIALOG_TITLE, null, MSG_INPUT_URL, QUESTION, new String[0], 0);
  }

  @Override
  protected Control createCustomArea(Composite parent)
  {
    urlText = new Text(parent, SWT.BORDER);
    urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    urlText.addModifyListener(e -> {
      url = urlText.getText();
      downloadBtn.setEnabled(false);
      // delay the validation while the user is still typing
      if (System.currentTimeMillis() > validateUrlTask.scheduledExecutionTime()) {
        validateUrlTask = new ValidateUrlTask();
        timer.schedule(validateUrlTask, 300);
      }
    });
    return urlText;
  }

  private boolean isDialogDisposed()
  {
    Control control = getDialogArea();
    if (control == null || control.isDisposed())
    {
      return true;
    }
    return false;
  }

  protected void updateUI()
  {
    if (! isDialogDisposed())
    {
      setMessage(msg);
      // Download is enabled only after a successful validation; a warning or error message type
      // keeps it disabled even if validated is still true.
      boolean enableDownload = validated && msgType == INFORMATION;
      downloadBtn.setEnabled(enableDownload);
    }
  }

  private void setMessage(String message)
  {
    messageLabel.setText(message);
  }

  public String getUrl()
  {
    return url;
  }

  public Path getTempFile()
  {
    return tmpFile;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    downloadBtn = createButton(parent, DOWNLOAD_BUTTON_ID, "&Download", true);
    createButton(parent, CANCEL, "&"+IDialogConstants.CANCEL_LABEL, false);
    // Runs after the button exists; with validated false the button starts disabled.
    updateUI();
  }

  @Override
  protected void handleShellCloseEvent()
  {
    stopTimerTask();
    super.handleShellCloseEvent();
  }

  @Override
  protected void buttonPressed(int buttonId)
  {
    if (buttonId == DOWNLOAD_BUTTON_ID)
    {
      // The URL field is locked so the url and connection fields stay fixed while the thread reads
      // them.
      urlText.setEnabled(false);
      downloadBtn.setEnabled(false);
      downloadThread = new DownloadThread();
      downloadThread.start();
    }
    else
    {
      stopTimerTask();
      super.buttonPressed(buttonId);
    }
  }

  private void stopTimerTask()
  {
    validateUrlTask.cancel();
    timer.cancel();
    // The download loop checks isInterrupted() between buffers, so interrupting stops it after the
    // current read.
    downloadThread.interrupt();
    closeValidationStream();
  }

  private void closeValidationStream()
  {
    if (validationStream != null)
    {
      try
      {
        validationStream.close();
      }
      catch (IOException ioe)
      {
        // nothing more to release
      }
      validationStream = null;
    }
  }

  private void setWarning(String msg)
  {
    this.msg = msg;
    msgType = WARNING;
  }

  private void setError(String msg)
  {
    this.msg = msg;
    msgType = ERROR;
  }

  private void setInformation(String msg)
  {
    this.msg = msg;
    msgType = INFORMATION;
  }

  private class ValidateUrlTask extends TimerTask
  {
    @Override
    public void run()
    {
      validated = false;
      setInformation(MSG_VALIDATING);
      // Shows "Validating..." before the network call, which may block.
      SwtRunnable.execSync(() -> updateUI());
      validateUserInputURL();
      SwtRunnable.execSync(() -> updateUI());
    }

    private void validateUserInputURL()
    {
      // Drops the stream and connection from any previous validation so a failed check leaves
      // connection null and DownloadThread does nothing.
      closeValidationStream();
      connection = null;
      contentLength = 0;
      try
      {
        // An empty field resets to the input prompt with no message type, so Download stays
        // disabled.
        if (url.isEmpty())
        {
          msg = MSG_INPUT_URL;
          msgType = NONE;
          return;
        }
        // URI.create throws IllegalArgumentException for malformed text and toURL throws it for a
        // relative URI; both are reported as an invalid URL by the catch below.
        URL u = URI.create(url).toURL();
        if (!isValid(u))
        {
          setWarning(WARNING_INVALID_URL);
          return;
        }
        connection = u.openConnection();
        validationStream = connection.getInputStream();
        contentLength = connection.getContentLength();

        validated = true;
        setInformation(String.format(MSG_VALIDATED_CO_INFO_PATTERN, CmsHelper.sizeInString(contentLength)));
      }
      catch (MalformedURLException | IllegalArgumentException mue)
      {
        setWarning(WARNING_INVALID_URL);
      }
      catch (IOException ioe)
      {
        setWarning(WARNING_NO_RESOURCE);
      }
    }

    private static boolean isValid(URL u)
    {
      String host = u.getHost();
      String protocol = u.getProtocol();
      if (StringUtils.isEmpty(protocol))
      {
        return false;
      }
      if (!"file".equalsIgnoreCase(protocol) && StringUtils.isEmpty(host))
      {
        return false;
      }
      return true;
    }
  }

  private final class UpdateDownloadProgressRunnable extends SwtRunnable
  {
    @Override
    public void run()
    {
      if (!isDialogDisposed() && contentLength > 0)
      {
        // Worked example: 4096 bytes read of 8192 gives (int)(100 * 4096 / 8192.0f) = 50, shown as
        // "Downloaded 50%".
        int downloadPercent = (int) ((float) 100 * downloadedLength / contentLength);
        setMessage(String.format(MSG_DOWNLOADED_PATTERN, downloadPercent));
      }
    }
  }

  private class DownloadThread extends Thread
  {
    @Override
    public void run()
    {
      // Without a validated connection there is nothing to read and the dialog stays open.
      if (connection == null)
      {
        return;
      }

      try(InputStream source = connection.getInputStream();
          OutputStream target = Files.newOutputStream(tmpFile()))
      {
        byte[] buf = new byte[8192];
        int read;
        downloadedLength = 0;
        while ((read = source.read(buf)) != -1 && !isInterrupted())
        {
          target.write(buf, 0, read);
          downloadedLength += read;
          // Queued asynchronously so the copy loop does not wait for the SWT thread.
          new UpdateDownloadProgressRunnable().asyncExec();
        }

        timer.cancel();
        // Closing via okPressed lets callers read getTempFile() after open() returns.
        SwtRunnable.execSync(() -> okPressed());
      }
      catch (Exception ioe)
      {
        // Any failure, including one while creating the temp file, is shown as a download error;
        // the finally block then refreshes the message and keeps Download disabled because the
        // type is no longer INFORMATION.
        setError(ERROR_DOWNLOAD);
      }
      finally
      {
        SwtRunnable.execSync(() -> updateUI());
      }
    }

    private Path tmpFile() throws IOException
    {
      // A second download after an error reuses and overwrites the same file.
      if (tmpFile != null)
      {
        return tmpFile;
      }
      String ext = parseExt(url);
      tmpFile = TemporaryFile.create().prefix("coFromUrl").suffix("." + ext).deleteOnExit().toPath();
      return tmpFile;
    }

  }

  static String parseExt(String uri)
  {
    try
    {
      URI u = URI.create(uri);
      String path = u.getPath();
      String ext = StringUtils.substringAfterLast(path, ".");
      if (!StringUtils.isBlank(ext))
      {
        return ext;
      }
      return "txt";
    }
    catch (Exception ex)
    {
      return "txt";
    }
  }
}
