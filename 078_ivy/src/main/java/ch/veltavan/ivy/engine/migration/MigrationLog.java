/*
 * Writes every migration message to the shared logger and also sends it to the client as a
 * PROGRESS event tagged with the current task. Summary lines are collected and sent together as
 * one FINISHED event by finish(). The expected order is start() once, then start(task) and end()
 * around each task, then finish() last.
 */
package ch.veltavan.ivy.engine.migration;

import ch.veltavan.log.Logger;

import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Level;

@SuppressWarnings("restriction")
public class MigrationLog {

  /**
   * Static, so the level changes made in the constructor and in start(task) affect every
   * MigrationLog.
   */
  public static final Logger LOGGER = Logger.getLogger(MigrationClient.class);

  private long start;
  private long startTask;
  private final MigrationClient client;
  /**
   * Null before the first start(task) and after finish(); events sent then carry no task.
   */
  private MigrationTask currentTask;
  private final List<String> summary = new ArrayList<>();

  public MigrationLog(MigrationClient client) {
    // ALL while setting up, lowered to INFO once the first task starts.
    LOGGER.setLevel(Level.ALL);
    this.client = client;
  }

  public void start(MigrationTask task) {
    currentTask = task;
    LOGGER.setLevel(Level.INFO);
    startTask = System.currentTimeMillis();
    var msg = "Start Migration Task: "+task.name();
    LOGGER.info(msg);
    client.event(MigrationEvent.progress(currentTask, msg));
  }

  public void info(String info) {
    LOGGER.info(info);
    client.event(MigrationEvent.progress(currentTask, info));
  }

  public void warn(String warn) {
    LOGGER.warn(warn);
    client.event(MigrationEvent.progress(currentTask, warn));
  }

  public void warn(String warn, Exception ex) {
    LOGGER.warn(warn, ex);
    client.event(MigrationEvent.progress(currentTask, warn));
  }

  public void error(String error, Exception ex) {
    LOGGER.error(error, ex);
    client.event(MigrationEvent.progress(currentTask, error));
  }

  public void end() {
    // Measured from the last start(task); without one startTask is 0 and the time counts from the
    // epoch.
    var time = System.currentTimeMillis() - startTask;
    var msg = "Finished in " + time+"ms";
    LOGGER.info(msg);
    client.event(MigrationEvent.progress(currentTask, msg));
  }

  public void end(Exception ex) {
    LOGGER.error("Failed", ex);
    // The exception message may be null, and it is sent as is.
    client.event(MigrationEvent.progress(currentTask, ex.getMessage()));
  }

  /**
   * Summary lines also go out as progress events immediately.
   */
  public void summary(String message) {
    info(message);
    summary.add(message);
  }

  public List<String> summary() {
    // Returns the live list, not a copy.
    return summary;
  }

  public void skip(String info) {
    info("Skip: "+info);
  }

  public void copy(Path source, Path target) {
    info("Copy "+source.toAbsolutePath() + " to " + target.toAbsolutePath());
  }

  public void start() {
    start = System.currentTimeMillis();
    summary.add("Start Migration at " + currentTime());
  }

  public void finish() {
    currentTask = null;
    var time = System.currentTimeMillis() - start;
    summary.add("Migration finished at " + currentTime() + " and took " + time+ "ms ");
    // Lines are joined with newlines into the single FINISHED message.
    var all = summary.stream().collect(Collectors.joining("\n"));
    client.event(MigrationEvent.finished(all));
    LOGGER.info("Summary:");
    for (var s : summary) {
      LOGGER.info(s);
    }
  }

  private String currentTime() {
    // Formats the current time in the system's default zone.
    var formatter = DateTimeFormatter.ofPattern("uuuu/MM/dd HH:mm:ss");
    var time = ZonedDateTime.now();
    return formatter.format(time);
  }

}
