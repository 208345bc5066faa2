package ch.veltavan.io;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates temporary directories and recursively deletes them.
 * @see Files#createTempDirectory(String, java.nio.file.attribute.FileAttribute...)
 */
public class TemporaryDirectory {

  private static final String MESSAGE = "Cannot not delete the following temporary files or directories ";
  private static final String LOG_MESSAGE = MESSAGE + "{0}";

  /**
   * Copy-on-write, so builders on any thread can register while a hook copies the list.
   */
  private static final List<Path> cleanupDirs = new CopyOnWriteArrayList<>();
  private static final Logger LOGGER = Logger.getClassLogger(TemporaryDirectory.class);

  static {
    // Registers the single exit hook once, when the class is first used.
    CleanAndDeleteShutdownHook.add();
  }

  /**
   * Creates a builder to configure a temporary directory
   * @return a new builder
   */
  public static Builder create() {
    return new Builder();
  }

  /**
   * Recursively deletes the <code>temporaryDirectory</code>. Throws an
   * {@link UncheckedIOException} if anything went wrong while cleaning up
   * or deleting the <code>temporaryDirectory</code>.
   * 
   * @param temporaryDirectory - denotes the directory to delete
   * @throws UncheckedIOException if anything went wrong while deleting the temporary directory
   */
  public static void deleteOrThrowUnchecked(Path temporaryDirectory) throws UncheckedIOException {
    cleanAndDelete(temporaryDirectory, true, FailureHandling.THROW_UNCHECKED);
  }
  
  /**
   * Recursively deletes the <code>temporaryDirectory</code>. Throws an
   * {@link IOException} if anything went wrong while cleaning up
   * or deleting the <code>temporaryDirectory</code>.
   * 
   * @param temporaryDirectory - denotes the directory to delete
   * @throws IOException if anything went wrong while deleting the temporary directory
   */
  public static void deleteOrThrow(Path temporaryDirectory) throws IOException {
    try {
      cleanAndDelete(temporaryDirectory, true, FailureHandling.THROW);
    }
    catch (UncheckedIOException ex) {
      // THROW only carries the IOException inside an UncheckedIOException. It is unwrapped here so
      // callers get the IOException that lists the failed paths.
      throw ex.getCause();
    }
  }

  /**
   * Recursively deletes the <code>temporaryDirectory</code>. Just logs
   * when something went wrong while cleaning up or deleting the
   * <code>temporaryDirectory</code>.
   * 
   * @param temporaryDirectory - denotes the root temporaryDirectory to start the clean and delete process
   */
  public static void deleteOrLogWarning(Path temporaryDirectory) {
    cleanAndDelete(temporaryDirectory, true, FailureHandling.LOG_WARNING);
  }
  
  /**
   * Recursively deletes the <code>temporaryDirectory</code> ignoring all exceptions. If the {@code temporaryDirectory} 
   * represents a regular file it will be deleted, just as if it was passed to {@link Files#delete(Path)}.
   * 
   * @param temporaryDirectory - denotes the directory to recursively delete regardless if it is an existing file
   *        or directory
   */
  public static void deleteOrIgnore(Path temporaryDirectory) {
    cleanAndDelete(temporaryDirectory, true, FailureHandling.IGNORE);
  }

  /**
   * Recursively cleans up the directory but does <strong>NOT</strong> delete the root
   * of the <code>temporaryDirectory</code> itself. Throws an {@link IOException} if
   * anything went wrong while cleaning up.
   * 
   * @param temporaryDirectory - denotes the root temporaryDirectory to start the clean process
   * @throws IOException if anything went wrong while deleting the temporary directory
   */
  public static void cleanOrThrow(Path temporaryDirectory) throws IOException {
    try {
      cleanAndDelete(temporaryDirectory, false, FailureHandling.THROW);
    }
    catch (UncheckedIOException ex) {
      throw ex.getCause();
    }
  }

  /**
   * Deletes all known temporary directories in a new thread, just like the
   * shutdown hook does when the JVM terminates.
   */
  public static void runHook() {
    // Asynchronous: returns before deletion finishes. The list is drained, so these directories
    // are not deleted again at exit.
    CleanAndDeleteShutdownHook.runHook();
  }

  /**
   * @return the list with directories that will be cleaned up when the JVM
   * terminates. The returned list is thread safe.
   */
  public static List<Path> cleanupDirs() {
    // The live list is returned, so changes by callers decide what the hook deletes.
    return cleanupDirs;
  }

  private static void cleanAndDelete(Path temporaryDirectory, boolean deleteRoot, FailureHandling failureHandling) {
    LinkedHashMap<Path, IOException> failed = new LinkedHashMap<>();
    cleanAndDelete(temporaryDirectory, deleteRoot, failed);
    if (!failed.isEmpty()) {
      // The first failure in encounter order becomes the cause. All failed paths appear in the
      // message.
      IOException cause = failed.firstEntry().getValue();
      var paths = failed.keySet();
      switch(failureHandling) {
        case IGNORE:
          break;
        case THROW:
          throw new UncheckedIOException(new IOException(MESSAGE + paths, cause));
        case THROW_UNCHECKED:
          throw new UncheckedIOException(MESSAGE + paths, cause);
        case LOG_WARNING:
          LOGGER.warn(LOG_MESSAGE, cause, paths);
          break;
      }
    }
  }

  private static void cleanAndDelete(Path dir, boolean deleteRoot, Map<Path, IOException> failed) {
    try {
      // In clean mode a missing directory is not skipped, so the walk reports it as a failure.
      if (deleteRoot && !Files.exists(dir)) {
        return; //root directory does not exist
      }
      // A regular file as root goes to visitFile and is deleted, even when deleteRoot is false.
      Files.walkFileTree(dir, new CleanAndDeleteVisitor(dir, deleteRoot, failed));
    }
    catch (IOException ex) {
      // putIfAbsent keeps the first error per path.
      failed.putIfAbsent(dir, ex);
    }
  }

  public interface FileDeleter {

    void delete(Path path) throws IOException;

  }

  /**
   * Deletes the single files and directories; can be replaced.
   */
  public static FileDeleter fileDeleter = Files::delete;

  /**
   * Specifies the behaviour if an {@link IOException} is encountered during deletion of the temporary directory.
   */
  public static enum FailureHandling {

    THROW,

    THROW_UNCHECKED,

    LOG_WARNING,

    IGNORE,

  }

  private static final class CleanAndDeleteVisitor extends SimpleFileVisitor<Path> {

    private final Map<Path, IOException> failed;
    private final Path rootDir;
    private final boolean deleteRoot;

    CleanAndDeleteVisitor(Path rootDir, boolean deleteRoot, Map<Path, IOException> failed) {
      this.rootDir = rootDir;
      this.deleteRoot = deleteRoot;
      this.failed = failed;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
      try {
        // A failure here does not stop the walk. The parent directory then usually fails to delete
        // as well and is listed too.
        fileDeleter.delete(file);
      }
      catch (IOException ex) {
        failed.putIfAbsent(file, ex);
      }
      return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
      failed.putIfAbsent(file, exc);
      return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
      // exc is set when listing the directory failed. Deleting it is still attempted.
      if (exc != null) {
        failed.putIfAbsent(dir, exc);
      }
      if (!deleteRoot && dir.equals(rootDir)) {
        return FileVisitResult.CONTINUE; // delete everything except the root dir
      }
      try {
        fileDeleter.delete(dir);
      }
      catch (IOException ex) {
        failed.putIfAbsent(dir, ex);
      }
      return FileVisitResult.CONTINUE;
    }
  }

  private static final class CleanAndDeleteShutdownHook extends Thread {

    private static final CleanAndDeleteShutdownHook INSTANCE = new CleanAndDeleteShutdownHook();

    private CleanAndDeleteShutdownHook() {
      super("Clean and delete temporary directories");
    }

    static void add() {
      Runtime.getRuntime().addShutdownHook(INSTANCE);
    }

    static void runHook() {
      // Uses a fresh thread, because INSTANCE must stay unstarted for the JVM to start it at exit.
      new CleanAndDeleteShutdownHook().start();
    }

    @Override
    public void run() {
      LinkedHashMap<Path, IOException> failed = new LinkedHashMap<>();
      for (Path dir : directories()) {
        cleanAndDelete(dir, true, failed);
      }
      if (!failed.isEmpty()) {
        // Failures at exit are logged only at debug level.
        LOGGER.debug(LOG_MESSAGE, failed.firstEntry().getValue(), failed.keySet());
      }
    }

    private List<Path> directories() {
      // Copy, then remove the copied entries, so each registered directory is handed to one run only.
      var directories = new ArrayList<>(cleanupDirs);
      cleanupDirs.removeAll(directories);
      return directories;
    }

  }

  /**
   * Builder to configure the temporary directory.
   */
  public static final class Builder {

    private Path directory;
    private String prefix = "";
    private boolean cleanAndDelete;

    /**
     * Use a specific directory to create a temporary directory in
     * 
     * @param directory - path of an existing directory to create the temporary directory in
     * @return self
     */
    public Builder insideDirectory(Path directory) {
      this.directory = directory;
      return this;
    }

    /**
     * Use a specific prefix for the temporary directory.
     * @param prefix the prefix string to be used in generating the directory's name; may be null
     * @return self
     */
    public Builder prefix(String prefix) {
      this.prefix = prefix;
      return this;
    }

    /**
     * When specified the temporary directory will be recursively deleted as soon the JVM terminates
     * @return self
     */
    public Builder cleanAndDeleteOnExit() {
      this.cleanAndDelete = true;
      return this;
    }

    /**
     * Creates the configured temporary directory possibly registering it for deletion on JVM exit
     * @return a path to the newly created directory that did not exist before
     * @throws IOException - if the temporary directory cannot be created
     */
    public Path toPath() throws IOException {
      Path path = createTempDir();
      if (cleanAndDelete) {
        // Registered only after creation succeeded.
        cleanupDirs.add(path);
      }
      return path;
    }

    private Path createTempDir() throws IOException {
      if (this.directory != null) {
        return Files.createTempDirectory(directory, prefix);
      }
      return Files.createTempDirectory(prefix);
    }

  }

}
