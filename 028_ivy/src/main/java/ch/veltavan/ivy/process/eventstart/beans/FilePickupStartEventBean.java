/*
 * Watches a configured directory and starts one process per regular file found in it. On each
 * poll, findAndReadFiles lists the directory and hands each file to processFile. processFile
 * copies the file into the system user's session file area, starts a process whose configured
 * attribute receives the file name, and then deletes the original. The Flag serves both as a lock
 * and as a busy marker, so a poll that overlaps a running scan returns at once instead of waiting.
 * The running field, set by start and stop, is checked for each file, so a bean that is stopped
 * still lists the directory but starts no processes.
 */
package ch.veltavan.ivy.process.eventstart.beans;

import ch.veltavan.ivy.process.eventstart.IProcessStartEventBean;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanRuntime;
import ch.veltavan.ivy.process.extension.ProgramConfig;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.UiEditorExtension;
import ch.veltavan.ivy.process.intermediateevent.impl.Flag;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.session.SessionFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * <p>
 * This bean looks for files in a directory and starts a process for each file.
 * </p>
 */
public class FilePickupStartEventBean implements IProcessStartEventBean {

  /**
   * Read from the "directory" key in initialize; poll skips scanning while it is null or blank.
   */
  private String fDirectoryToWatch = "";
  /**
   * The name of the process parameter that receives the picked-up file name.
   */
  private String fProcessAttribute = "";
  private IProcessStartEventBeanRuntime eventRuntime;
  private boolean running = false;
  /**
   * The lock for a scan; its value is true while a scan is in progress.
   */
  private final Flag oneThreadIsProcessingFiles = new Flag(false);
  
  /**
   * <p>
   * EditorClass
   * </p>
   */
  public static class Editor extends UiEditorExtension {

    /**
     * These keys must match the literal strings that initialize reads from the configuration.
     */
    private interface Config {
      String DIRECTORY = "directory";
      String ATTRIBUTE = "processAttribute";
    }

    public Editor() {
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public void initUiFields(ExtensionUiBuilder builder) {
      builder.label("Path of directory to scan").create();
      builder.textField(Config.DIRECTORY).create();
      builder.label("Process attribute to store the file in").create();
      builder.textField(Config.ATTRIBUTE).create();
      String help =
          "\nThis Bean watches a directory for files and will start a process for each file.\n" +
          "\nIt takes approx. 1 minute to pick up the first file.\n" +
          "Neither the file content nor filename matters.\n" +
          "The file (name) will be stored in the specified String process attribute.";
      builder.label(help).multiline().create();
    }
  }

  private void findAndReadFiles() {
    // A poll that arrives while another thread is scanning returns here instead of blocking on the
    // lock below.
    if (oneThreadIsProcessingFiles.getValue()) {
      return;
    }
    
    // only one thread at a time processes the files, so a file is not started twice
    synchronized(oneThreadIsProcessingFiles) {
      // Every later exit from the block passes through the finally clause, which sets this marker
      // back to false.
      oneThreadIsProcessingFiles.setValue(true);
      int count = 0;
      int errors = 0;
      int processed = 0;
      try {
        // The directory is checked again on every scan, so an invalid directory is logged on each
        // poll.
        boolean directoryIsValid = writeRuntimeLogIfWatchDirectoryNotValid();
        if (directoryIsValid) {
          File directory = getDirectoryToWatch();
          eventRuntime.getRuntimeLogLogger().info("FilePickupStartEventBean: Looking for files in directory {0}", directory.getAbsolutePath());
          File[] files = directory.listFiles();
          // listFiles returns null when the directory cannot be read, and then the scan just logs
          // zero files.
          if (files != null)
          {
            for (File file : files) {
              try {
                // Subdirectories are skipped, and checking running here stops new starts part-way
                // through a scan once stop is called.
                if (file.exists() && file.isFile() && running) {
                  count++;
                  processFile(file);
                  processed++;
                }
              } catch (Throwable th) {
                // A failure on one file is counted and logged, and the loop goes on with the next
                // file.
                errors++;
                eventRuntime.getRuntimeLogLogger().error("FilePickupStartEventBean: Could not process file {0}", th, file.getAbsolutePath());
              }
            }
          }
          eventRuntime.getRuntimeLogLogger().info("FilePickupStartEventBean: {0} files found. {1} processes started. {2} errors. ", count, processed, errors);
        }
      } catch (Throwable th) {
        // Only the message of an unexpected failure is logged; the finally clause still releases
        // the busy marker.
        eventRuntime.getRuntimeLogLogger().fatal(th.getMessage());
      }
      finally {
        // Without this reset, every later poll would return early and no file would be picked up
        // again.
        oneThreadIsProcessingFiles.setValue(false);
      }
    }
  }

  private void processFile(File file) throws IOException, RequestException {
    eventRuntime.getRuntimeLogLogger().info("FilePickupStartEventBean: Found file {0}", file.getAbsolutePath());
    // The file is copied into the session files of the system user. A file of the same name that
    // is already there is replaced.
    ISession systemSession = eventRuntime.getProcessModelVersion().getApplication().getSecurityContext().sessions().systemUser();
    // The target directory is the session file area that belongs to the system user session.
    File tempFileArea = SessionFiles.pathOf(systemSession).toFile();
    // copy the file into the session files of the system user before the process is started
    java.nio.file.Files.copy(file.toPath(), tempFileArea.toPath().resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
    // The copy comes before the process start, so the copy is already in place when the process
    // runs.
    eventRuntime.processStarter()
        .withReason("Processing file " + file.getAbsolutePath())
        .withParameter(fProcessAttribute, file.getName())
        .start();
    // The original is deleted only after the copy and the start succeed; if either throws, the
    // file stays and is picked up again on the next poll.
    file.delete();
  }

  /**
   * <p>
   * Constructor
   * </p>
   */
  public FilePickupStartEventBean() {
    super();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDescription() {
    return "This Bean parses a directory for files and fires an event\n"+
        "(will start a process at an EventStart element)\n" +
        "for each file.";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(IProcessStartEventBeanRuntime runtime, ProgramConfig configuration) {
    eventRuntime = runtime;
    fDirectoryToWatch = configuration.get("directory");
    fProcessAttribute = configuration.get("processAttribute");
    // This only logs an invalid directory and does not stop the bean from being started.
    writeRuntimeLogIfWatchDirectoryNotValid();
  }

  private File getDirectoryToWatch() {
    return new File(fDirectoryToWatch);
  }

  private boolean writeRuntimeLogIfWatchDirectoryNotValid() {
    boolean valid = isWatchDirectoryValid();
    if (!valid) {
      eventRuntime.getRuntimeLogLogger().error("FilePickupStartEventBean: The directory {0} does not exists or is not a directory", fDirectoryToWatch);
    }
    return valid;
  }

  private boolean isWatchDirectoryValid() {
    File directory = getDirectoryToWatch();
    if (directory.exists() && directory.isDirectory()) {
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isRunning() {
    return running;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void poll() {
    // A null or blank directory makes poll do nothing at all, with no log entry.
    if (fDirectoryToWatch == null || fDirectoryToWatch.trim().length() == 0) {
      return;
    }
    findAndReadFiles();
  }

  /**
   * <p>
   * {@inheritDoc}
   * </p>
   */
  @Override
  public void start() {
    running = true;
  }

  /**
   * <p>
   * {@inheritDoc}
   * </p>
   */
  @Override
  public void stop() {
    running = false;
  }
}
