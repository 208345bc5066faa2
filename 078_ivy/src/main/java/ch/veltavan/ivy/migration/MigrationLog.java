package ch.veltavan.ivy.migration;

import ch.veltavan.log.Logger;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;

/**
 * An entity that can log information of the current migration
 */
public interface MigrationLog
{
  /**
   * Starts the logging of a new migration task
   * 
   * @param task that is about to start
   */
  void start(MigrationTask task);

  /**
   * info shown to the administrator.
   * 
   * @param info
   */
  void info(String info);

  /**
   * Skipping part of the migration.
   * Just shown are the parts that have not been skipped.
   * 
   * @param info of the skipped part
   */
  default void skip(String info)
  {
    info("Skip: " + info);
  }
  
  /**
   * Copy a file or unpack a whole folder
   * @param source
   * @param target
   */
  default void copy(Path source, Path target)
  {
    // Both paths are made absolute so relative inputs show their real location.
    info("Copy " + source.toAbsolutePath() + " to " + target.toAbsolutePath());
  }

  /**
   * Warning shown to the administrator.
   * 
   * @param warn
   */
  void warn(String warn);

  /**
   * Warning shown to the administrator with related {@link Exception}.
   * 
   * @param warn
   */
  void warn(String warn, Exception ex);

  /**
   * Finished logging of this migration task
   */
  void end();

  /**
   * {@link #end()} with error
   * 
   * @param ex
   */
  void end(Exception ex);

  /**
   * Loggs each message right to the console and logs a task separation.
   */
  public static class MigrationLog4j implements MigrationLog
  {
    /**
     * Static, so every instance logs under the MigrationClient category.
     */
    private static final Logger LOGGER = Logger.getLogger(MigrationClient.class);
    /**
     * Set in start and read in end. One instance can time only one task at a time.
     */
    private long start;

    @Override
    public void start(MigrationTask task)
    {
      // Forces INFO on the category so the task start and finish lines are always emitted.
      LOGGER.setLevel(Level.INFO);
      start = System.currentTimeMillis();
      // Splits the simple class name at case changes, so EnableServerProcessTask is logged as
      // "Enable Server Process Task".
      var name = Arrays.stream(StringUtils.splitByCharacterTypeCamelCase(task.getClass().getSimpleName())).collect(Collectors.joining(" "));
      LOGGER.info("Start Migration Task " + name);
    }

    @Override
    public void info(String info)
    {
      LOGGER.info(info);
    }

    @Override
    public void warn(String warn)
    {
      LOGGER.warn(warn);
    }

    @Override
    public void warn(String warn, Exception ex)
    {
      LOGGER.warn(warn, ex);
    }

    @Override
    public void end()
    {
      // Wall-clock milliseconds since the last start call on this instance.
      long time = System.currentTimeMillis() - this.start;
      LOGGER.info("Finished in " + time + "ms");
    }

    @Override
    public void end(Exception ex)
    {
      LOGGER.error("Failed", ex);
    }
  }
}
