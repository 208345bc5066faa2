/*
 * Finds engine log files by asking the current Log4j configuration for its file-writing appenders,
 * taking the directory of each appender's file, and listing every regular file in those
 * directories. Each directory is scanned once, all files get priority 1, and within a directory,
 * files whose name starts with "ivy" are listed first.
 */
package ch.veltavan.ivy.log.provider.engine;

import ch.veltavan.ivy.log.provider.LogFile;
import ch.veltavan.ivy.log.provider.LogFileCollector;
import ch.veltavan.ivy.log.provider.LogProvider;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.MemoryMappedFileAppender;
import org.apache.logging.log4j.core.appender.RandomAccessFileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.RollingRandomAccessFileAppender;

public class EngineLogProvider implements LogProvider {

  public static final String MAIN_LOG_NAME = "ivy";

  @Override
  public List<LogFile> logs() {
    var loggerContext = (LoggerContext) LogManager.getContext();
    var configuration = loggerContext.getConfiguration();

    // Appenders are matched by their exact class, so a subclass of a listed appender type is not
    // included.
    Stream<Path> paths = configuration.getAppenders().values()
      .stream()
      // only files
      .filter(appender -> APPENDER_TO_PATH.containsKey(appender.getClass()))
      // convert to path
      .map(appender -> APPENDER_TO_PATH.get(appender.getClass()).apply(appender))
      .map(s -> Path.of(s).toAbsolutePath())
      // convert to parent dir
      .map(Path::getParent)
      .distinct();

    // find all log files in a dir
    return paths.flatMap(path -> LogFileCollector.get(path, 1, MAIN_LOG_NAME).stream())
      .toList();
  }

  /**
   * Maps each supported file appender class to a function that returns its path text. For rolling
   * appenders, this is the active file name, or the file pattern when no file name is set; only
   * the parent directory of that text is used afterwards.
   */
  private static final Map<Class<? extends Appender>, Function<Appender, String>> APPENDER_TO_PATH = new HashMap<>();

  static {
    APPENDER_TO_PATH.put(RollingRandomAccessFileAppender.class, appender -> ((RollingRandomAccessFileAppender) appender).getFileName() != null
      ? ((RollingRandomAccessFileAppender) appender).getFileName()
      : ((RollingRandomAccessFileAppender) appender).getFilePattern());
    APPENDER_TO_PATH.put(RandomAccessFileAppender.class, appender -> ((RandomAccessFileAppender) appender).getFileName());
    APPENDER_TO_PATH.put(RollingFileAppender.class, appender -> ((RollingFileAppender) appender).getFileName() != null
      ? ((RollingFileAppender) appender).getFileName()
      : ((RollingFileAppender) appender).getFilePattern());
    APPENDER_TO_PATH.put(FileAppender.class, appender -> ((FileAppender) appender).getFileName());
    APPENDER_TO_PATH.put(MemoryMappedFileAppender.class, appender -> ((MemoryMappedFileAppender) appender).getFileName());
  }

}
