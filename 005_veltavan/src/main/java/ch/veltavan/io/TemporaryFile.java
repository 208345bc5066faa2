package ch.veltavan.io;

import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates temporary files and deletes them on system shutdown.
 * @see Files#createTempFile(String, String, java.nio.file.attribute.FileAttribute...)
 *
 */
public class TemporaryFile {

  private static final String LOG_MESSAGE = "Cannot not delete the following temporary files {0}";

  /**
   * Copy-on-write, so builders on any thread can register while a hook copies the list.
   */
  private static final List<Path> cleanupFiles = new CopyOnWriteArrayList<>();
  private static final Logger LOGGER = Logger.getClassLogger(TemporaryFile.class);

  static {
    // Registers the single exit hook once, when the class is first used.
    DeleteShutdownHook.add();
  }

  /**
   * Creates a builder to configure a temporary file
   * @return a new builder
   */
  public static Builder create() {
    return new Builder();
  }

  /**
   * Builder to configure the temporary file.
   */
  public static final class Builder {

    private Path directory;
    /**
     * Both stay null unless set. Files.createTempFile then uses a generated name with suffix
     * ".tmp".
     */
    private String prefix;
    private String suffix;
    private boolean cleanAndDelete;

    /**
     * Use a specific directory to create a temporary file in
     * 
     * @param directory - path of an existing directory to create the temporary file in
     * @return self
     */
    public Builder insideDirectory(Path directory) {
      this.directory = directory;
      return this;
    }

    /**
     * Use a specific prefix for the temporary file name.
     * @param prefix the prefix string to be used in generating the file's name; may be null
     * @return self
     */
    public Builder prefix(String prefix) {
      this.prefix = prefix;
      return this;
    }

    /**
     * Use a specific suffix for the temporary file name.
     * @param suffix the suffix stringto be used in generating the file's name; may be null, 
     * in which case ".tmp" is used.
     * @return self
     */
    public Builder suffix(String suffix) {
      this.suffix = suffix;
      return this;
    }

    /**
     * When specified the temporary file will be deleted as soon the JVM terminates
     * @return self
     */
    public Builder deleteOnExit() {
      this.cleanAndDelete = true;
      return this;
    }

    /**
     * Creates the configured temporary file possibly registering it for deletion on JVM exit
     * @return a path to the newly created file that did not exist before
     * @throws IOException - if the temporary file cannot be created
     */
    public Path toPath() throws IOException {
      Path path = createTempFile();
      if (cleanAndDelete) {
        cleanupFiles.add(path);
      }
      return path;
    }

    /**
     * Creates the configured temporary file possibly registering it for deletion on JVM exit
     * @return a the newly created temporary {@link File} 
     * @throws IOException - if the temporary File cannot be created
     */
    public File toFile() throws IOException {
      // Goes through toPath, so deleteOnExit registration applies here too.
      return toPath().toFile();
    }

    private Path createTempFile() throws IOException {
      if (this.directory != null) {
        return Files.createTempFile(directory, prefix, suffix);
      }
      return Files.createTempFile(prefix, suffix);
    }

  }

  private static final class DeleteShutdownHook extends Thread {

    private static final DeleteShutdownHook INSTANCE = new DeleteShutdownHook();

    private DeleteShutdownHook() {
      super("Delete temporary files");
    }

    static void add() {
      Runtime.getRuntime().addShutdownHook(INSTANCE);
    }

    static void runHook() {
      // Uses a fresh thread, because INSTANCE must stay unstarted for the JVM to start it at exit.
      // The list is drained, so these files are not deleted again at exit.
      new DeleteShutdownHook().start();
    }

    @Override
    public void run() {
      LinkedHashMap<Path, IOException> failed = new LinkedHashMap<>();
      for (Path dir : files()) {
        delete(dir, failed);
      }
      if (!failed.isEmpty()) {
        LOGGER.debug(LOG_MESSAGE, failed.firstEntry().getValue(), failed.keySet());
      }
    }

    private List<Path> files() {
      // Copy, then clear, so each registered file is handed to one run only.
      var directories = new ArrayList<>(cleanupFiles);
      cleanupFiles.clear();
      return directories;
    }

    private static void delete(Path tempFile, Map<Path, IOException> failed) {
      try {
        // A file that is already gone is not a failure.
        fileDeleter.deleteIfExists(tempFile);
      }
      catch (IOException ex) {
        failed.putIfAbsent(tempFile, ex);
      }
    }
  }

  /**
   * Deletes all known temporary files in a new thread, just like the
   * shutdown hook does when the JVM terminates.
   */
  public static void runHook() {
    DeleteShutdownHook.runHook();
  }

  /**
   * @return the list with files that will be deleted when the JVM
   * terminates. The returned list is thread safe.
   */
  public static List<Path> cleanupFiles() {
    // The live list is returned, so changes by callers decide what the hook deletes.
    return cleanupFiles;
  }

  public interface FileDeleter {

    void deleteIfExists(Path path) throws IOException;

  }

  /**
   * Deletes the single temporary files; can be replaced.
   */
  public static FileDeleter fileDeleter = Files::deleteIfExists;

}
