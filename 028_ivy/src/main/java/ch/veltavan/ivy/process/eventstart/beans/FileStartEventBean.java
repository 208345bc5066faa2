/*
 * Watches a configured directory and turns each regular file into a process start whose parameters
 * are parsed from the file text. The file is read as comma-separated key=value tokens. Each token
 * is trimmed and passed through CsvUtil before it is split at its first '='. A busy marker that is
 * also the scan lock makes overlapping polls return without waiting. The running field, set by
 * start and stop, is checked for each file, and each original file is deleted after its process
 * has started.
 */
package ch.veltavan.ivy.process.eventstart.beans;

import ch.veltavan.ivy.process.eventstart.IProcessStartEventBean;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanRuntime;
import ch.veltavan.ivy.process.extension.ProgramConfig;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.UiEditorExtension;
import ch.veltavan.ivy.process.intermediateevent.impl.CsvUtil;
import ch.veltavan.ivy.process.intermediateevent.impl.Flag;
import ch.veltavan.ivy.request.RequestException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * This bean looks for files in a directory and starts a process for each file.
 * </p>
 */
public class FileStartEventBean implements IProcessStartEventBean {

    /**
     * Shared by the editor text field and initialize, so the designer's entry and the value read
     * at runtime use the same key.
     */
    private static final String DIRECTORY = "directory";
  
  private String userDirectory = "";
  private IProcessStartEventBeanRuntime eventRuntime;
  boolean running = false;
  private final Flag oneThreadIsProcessingFiles = new Flag(false);

  /**
   * <p>
   * EditorClass
   * </p>
   */
  public static class Editor extends UiEditorExtension {

    /**
     * <p>
     * Constructor
     * </p>
     */
    public Editor() {
      super();
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public void initUiFields(ExtensionUiBuilder builder) {
      builder.label("Path of directory to scan").create();
      builder.textField(DIRECTORY).create();
      String help =
          "\nThis Bean parses a directory for files\n" +
              "and will start the process for each file.\n\n" +
              "The file must contain pure text, the name does not matter.\n" +
              "The lines must contain coma separated key/name pairs (doublequotes are optional),\n" +
              "e.g. key1=true,name=meier,adress=Laubengasse 2a\n\n" +
              "IMPORTANT: If the keys or values contain newlines, doublequotes\n" +
              "or comas, they MUST be encoded in CSV.\n" +
              "e.g. \"key1\"=\"true\",\"name\"=\"meier\",\"adress\"=\"Laubengasse 2a\",\"key2\"=\"Mr. Paul Smith\"\n";
      builder.label(help).multiline().create();
    }
  }

  private void findAndReadFiles() {
    // A poll that arrives while a scan is running returns here without scanning.
    if (oneThreadIsProcessingFiles.getValue()) {
      return;
    }
    synchronized (oneThreadIsProcessingFiles) {
      oneThreadIsProcessingFiles.setValue(true);
      int count = 0;
      int errors = 0;
      int processed = 0;
      try {
        File directory = new File(userDirectory);
        // An invalid directory is logged on every poll rather than once at initialize.
        if (directory.exists() && directory.isDirectory()) {
          eventRuntime.getRuntimeLogLogger().info("FileStartEventBean: Looking for files in directory {0}", directory.getAbsolutePath());
          File[] files = directory.listFiles();
          if (files != null) {
            for (File file : files) {
              try {
                if (file.exists() && file.isFile() && running) {
                  count++;
                  processFile(file);
                  processed++;
                }
              } catch (Throwable th) {
                errors++;
                // One bad file is counted and logged, and the remaining files are still processed.
                eventRuntime.getRuntimeLogLogger().error("FileStartEventBean: Could not process file {0}", th, file.getAbsolutePath());
              }
            }
          }
          eventRuntime.getRuntimeLogLogger().info("FileStartEventBean: {0} files found. {1} processes started. {2} errors. ", count, processed, errors);
        } else {
          eventRuntime.getRuntimeLogLogger().error("FileStartEventBean: The directory {0} does not exists or is not a directory", userDirectory);
        }
      } catch (Throwable th) {
        eventRuntime.getRuntimeLogLogger().fatal(th.getMessage());
      }
      finally {
        // Releasing the busy marker here is what lets later polls scan again after a failure.
        oneThreadIsProcessingFiles.setValue(false);
      }
    }
  }

  private void processFile(File file) throws IOException, RequestException {
    eventRuntime.getRuntimeLogLogger().info("FileStartEventBean: Found file {0}", file.getAbsolutePath());
    Map<String, Object> fields = new HashMap<>();
    // Decoded with the platform default charset, so files written in another encoding may yield
    // altered keys or values.
    String fileContent = Files.readString(file.toPath(), Charset.defaultCharset());
    // Splits on every comma, and the false argument drops the commas from the tokens; the content
    // "name=meier,city=Bern" gives the tokens "name=meier" and "city=Bern".
    StringTokenizer st = new StringTokenizer(fileContent, ",", false);
    while (st.hasMoreTokens()) {
      String keyValuePair = st.nextToken().trim();
      keyValuePair = CsvUtil.convertFromCSVString(keyValuePair);
      // Tokens without '=' are ignored, so an empty file starts a process with no parameters.
      if (keyValuePair.contains("=")) {
        // The split is at the first '=', so "a=b=c" gives the key "a" and the value "b=c".
        String key = StringUtils.substringBefore(keyValuePair, "=");
        String value = StringUtils.substringAfter(keyValuePair, "=");
        // For a repeated key the later value replaces the earlier one in the map.
        fields.put(key, value);
      }
    }
    eventRuntime.processStarter()
        .withReason("Processing file " + file.getAbsolutePath())
        .withParameters(fields)
        .start();
    // Reached only if the parsing and the start did not throw; otherwise the file stays and is
    // retried on the next poll.
    file.delete();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    // Returns the fully qualified class name of the runtime class.
    return getClass().getName();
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
    // Nothing is checked here; the directory is validated on each scan instead.
    userDirectory = configuration.get(DIRECTORY);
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
    // isBlank covers null, empty and whitespace-only values, so an unconfigured bean does nothing
    // on poll.
    if (StringUtils.isBlank(userDirectory)) {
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
