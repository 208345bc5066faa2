package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.ClientEnvironmentAdapter;
import com.solvozo.base.client.FileContents;
import com.solvozo.base.client.IFileService;
import com.solvozo.base.client.UIProxy;
import com.solvozo.base.shared.internal.Anything;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UIVFileDownloader extends UIProxy {

  private String fClientFilePath;
  private IFileService fFileService;
  private InputStream fFileContentStream = null;
  private boolean fFailed = false;
  private boolean fCanceled = false;
  private boolean fRunning = false;
  private ByteReadingThread fByteReadingThread = null;

  private final static long MIN_MEMORY_TO_DOWNLOAD = 4096;

  private final static String HANDLE_UI_REQUEST = "handleUIRequest";

  public UIVFileDownloader() {
    super();
  }

  public void setClientFilePath(String clientFilePath) {
    fClientFilePath = clientFilePath;
  }

  protected void preInitializeState() {
    super.preInitializeState();
    // gets file service to access to the file system of client
    fFileService = ClientEnvironmentAdapter.getFileService();
    if (fFileService == null) {
      sendDownloadFailed("File service not available");
    }
  }

  public void handleULCRequest(String command, Anything message) {
    // Cancel and server failure both stop further sends. The stream is closed now only if no read
    // is running; otherwise the reading thread closes it.
    if (command.equals("downloadCancelled")) {
      fCanceled = true;
      closeFileContentStream();
    }
    else if (command.equals("failedAtServer")) {
      fFailed = true;
      closeFileContentStream();
    }
    // request to pass the length and free memory to download on server side
    else if (command.equals("initiateToDownload")) {
      initiateToDownload();
    }
    // request to get downloaded bytes from client
    else if (command.equals("downloadBytes")) {
      // Only one chunk read may run at a time, and only after initiateToDownload has opened the
      // stream.
      if (fFailed || fCanceled || fRunning || fFileContentStream == null) {
        sendDownloadFailed("Service already failed, canceled, running, or not initiated properly!");
      } else {
        // The message gives the largest number of bytes the server wants in this chunk.
        downloadNextBytes(message.toLong());
      }
    }
  }

  private void initiateToDownload() {
    try {
      if (fClientFilePath != null && ! fClientFilePath.equals("")) {
        File file = new File(fClientFilePath);
        // checks if file is available to download
        if (file.isFile()) {
          // A cast failure or a failing open falls into the catch below and is reported with its
          // message, which may be null.
          Object file1 = fFileService.openFile(fClientFilePath);
          fFileContentStream = ((FileContents)file1).getInputStream();
          long fileLength = new File(((FileContents)file1).getFilePath()).length();
          long freeMem = getFreeMemory();
          // An empty file is treated as a failure, not as an empty download.
          if (fFileContentStream != null && fileLength > 0 && freeMem > 0){
            invokeULC("fileSizeAtClient", new Anything(fileLength <= 0 ? -1L : fileLength));
            invokeULC("heapSpaceAtClient", new Anything(freeMem <= 0 ? -1L : freeMem));
          } else {
            sendDownloadFailed("Failed to initiate at client. File is " + fFileContentStream + ", file size: " + fileLength + ", free memory: " + freeMem);
          }
        }
        else {
          // failed, file is not available to download. The path might be wrong or file does not exists yet.
          sendDownloadFailed("File is not available: " + fClientFilePath);
        }
      }
      else {
        // failed, no path set
        sendDownloadFailed("Invalid file path.");
      }
    } catch (Exception e) {
      // Any exception here ends the download with a failure.
      sendDownloadFailed(e.getMessage());
    }
  }

  /**
   * Downloads the next bytes from client and sends them back to server.
   *
   * @param bytesToDownload the number bytes to download
   */
  private void downloadNextBytes(long bytesToDownload) {
    fByteReadingThread = new ByteReadingThread(bytesToDownload);
    fByteReadingThread.setPriority(Thread.NORM_PRIORITY);
    fByteReadingThread.start();
  }

  private void sendDownloadComplete() {
    closeFileContentStream();
    invokeULC("downloadComplete", new Anything());
    // when download is completed, the instance of UIVFileDownloader is not needed anymore
    sendMarkCollectableULC();
  }

  /**
   * The failure is sent before fFailed is set, so this message still goes out and every later
   * invokeULC is dropped.
   */
  private void sendDownloadFailed(String cause) {
    closeFileContentStream();
    invokeULC("failedAtClient", new Anything(cause));
    // when download is failed, the instance of UIVFileDownloader is not needed anymore
    sendMarkCollectableULC();
    fFailed = true;
  }

  /**
   * Once a failure is recorded, nothing more is sent to the server.
   */
  private void invokeULC(String method, Anything value) {
    if (!fFailed) {
      invokeULC(HANDLE_UI_REQUEST, new Object[] {method, value});
    }
  }

  private void closeFileContentStream() {
    // Never closes during a read. The end methods clear fRunning first so they can close the
    // stream after a cancel.
    if (fFileContentStream != null && !fRunning) {
      try {
        fFileContentStream.close();
      } catch (IOException e) {
        //Consume
      }
    }
  }

  private long getFreeMemory() {
    return Runtime.getRuntime().freeMemory();
  }

  private class ByteReadingThread extends Thread {

    private long fBytesToDownload;
    private byte[] fDownloadedBytes;

    public ByteReadingThread(long bytesToDownload) {
      fBytesToDownload = bytesToDownload;
      fDownloadedBytes = new byte[]{};
    }

    /**
     * Main method of this thread, to check the enough memory to download next bytes.
     * If it is, the maximum bytes up to fBytesToDownload will be downloaded and sent back to server.
     * If not, a failure is sent to server.
     */
    public void run() {
      fRunning = true;
      ByteArrayOutputStream byteArrayOutputStream = null;
      try {
        long freeMem = getFreeMemory();
        // MIN_MEMORY_TO_DOWNLOAD is 4096 bytes of free heap.
        if (freeMem < MIN_MEMORY_TO_DOWNLOAD) {
          String msg = "Failed to upload. Memory is too low at client side (Free memory: " + freeMem / 1024 + "KB).";
          sendDownloadFailed(msg);
          return;
        }
        // A chunk may use at most half the free heap. With 10 MB free and 64 KB requested, the
        // limit is 64 KB, read in buffers of up to 1024 bytes.
        long availByte = Math.min(freeMem / 2, fBytesToDownload);
        byte[] buffer = new byte[(int)Math.min(1024, availByte)];
        int size = fFileContentStream.read(buffer);
        // End of stream on the first read of a chunk means the whole file has been sent.
        if (size == -1) {
          endEmptyReadProcess();
          return;
        }
        byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(buffer, 0, size);
        while (isNotBreak()) {
          // The limit is checked before each read, so a chunk can exceed it by up to 1023 bytes.
          // With a limit of 1500, two full reads give 2048.
          if (size >= availByte) {
              break;
          }
          int read = fFileContentStream.read(buffer);
          if (read == -1) {
              // End of stream inside a chunk ends only this chunk. The next request then hits it
              // on its first read.
              break;
          }
          size += read;
          byteArrayOutputStream.write(buffer, 0, read);
        }
        fDownloadedBytes = byteArrayOutputStream.toByteArray();
        endMultiStepsWrittenProcess();
      }
      catch (OutOfMemoryError e) {
        String msg = "The Java Virtual Machine cannot allocate an object because it is out of memory on client machine.";
        sendDownloadFailed(msg);
      }
      catch (IOException ex) {
        sendDownloadFailed(ex.getMessage());
      }
      finally {
        fRunning = false;
        if (!isNotBreak()) {
          closeFileContentStream();
        }
        if (byteArrayOutputStream != null) {
          try {
            byteArrayOutputStream.close();
          } catch (IOException e) {
            //Consume
          }
        }
      }
    }

    private void endMultiStepsWrittenProcess() {
      fRunning = false;
      // If cancel or failure arrived during the read, the bytes are dropped and the stream is
      // closed.
      if (isNotBreak()) {
        invokeULC("downloadBytes", new Anything (fDownloadedBytes));
      } else {
        closeFileContentStream();
      }
    }

    private void endEmptyReadProcess() {
      fRunning = false;
      if (isNotBreak()) {
        sendDownloadComplete();
      } else {
        closeFileContentStream();
      }
    }

    private boolean isNotBreak() {
      return !fCanceled && ! fFailed;
    }
  }
}
