/*
 * Periodically writes the collected element statistics to a timestamped CSV file in a logs folder.
 * start binds the interval setting so that its value reschedules the job. Each run reads the
 * active flag: if it is off, collection is stopped and cleared; if it is on, collection is started
 * on the first active run, a snapshot is written, and the statistic is cleared. Because of this
 * reset, each file holds only what was collected since the previous run.
 */
package ch.veltavan.ivy.bpm.engine.internal.statistic;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.ExecutionStatisticWriter;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IExecutionStatistic;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IProcessElementExecutionStatistic;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJob;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.apache.log4j.Logger;

public class ExecutionStatisticsFileWriter {
  private static final Logger LOGGER = Logger.getLogger(ExecutionStatisticsFileWriter.class);
  private final IBpmEngineManager bpmEngineManager;

  public ExecutionStatisticsFileWriter(IBpmEngineManager bpmEngineManager) {
    this.bpmEngineManager = bpmEngineManager;
  }

  /**
   * Records whether this writer has started collection; it is read and changed only in the
   * synchronized start and stop helpers.
   */
  private boolean isStarted = false;
  private final IJob job = IJob.create("Execution Statistics Writer")
          .description("Writes periodically execution statistics.")
          .run(this::execute)
          .toJob();

  /** Writes the statistic to a file if activated, otherwise stops collecting it. */
  public void execute() {
    if (!isActivated()) {
      stopExecutionStatistic();
      return;
    }
    try {
      // On the run that first turns collection on, the write follows the start right away, so that
      // file may hold little or no data.
      startExecutionStatistic();
      writeExecutionStatistic();
    } catch (Exception ex) {
      LOGGER.error("Could not evaluate execution statistic.", ex);
    }
  }

  private static boolean isActivated() {
    return IConfiguration.instance().getOrDefault("ProcessEngine.FiringStatistic.Active", boolean.class);
  }

  private void writeExecutionStatistic() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    // A relative path, resolved against the process's working directory.
    File logFolder = new File("logs");
    logFolder.mkdirs();
    File logFile = new File(logFolder, "performance_statistic_"+formatter.format(new Date())+".csv");
    try(var writer = new ExecutionStatisticWriter(new FileWriter(logFile))){
      writer.writeFor(getAndResetElementExecutionStatistic());
    } catch (Exception ex) {
      LOGGER.error("Could not create or write file '"+logFile.getAbsolutePath()+"': "+ex.getMessage(), ex);
    }
  }

  private IProcessElementExecutionStatistic[] getAndResetElementExecutionStatistic() {
    IExecutionStatistic executionStatistic = bpmEngineManager.getExecutionStatistic();
    IProcessElementExecutionStatistic[] elementExecutionStatistic = executionStatistic.getProcessElementExecutionStatistic();
    // Clearing after the snapshot also resets the execution order, so order numbers in the next
    // file start again.
    executionStatistic.clear();
    return elementExecutionStatistic;
  }

  private synchronized void startExecutionStatistic() {
    if (isStarted) {
      return;
    }
    bpmEngineManager.getExecutionStatistic().start();
    isStarted = true;
  }

  private synchronized void stopExecutionStatistic() {
    if (!isStarted) {
      return;
    }
    bpmEngineManager.getExecutionStatistic().stop();
    isStarted = false;
  }

  /** Starts the execution statistic schedule. */
  public void start() {
    IConfiguration.instance().bind("ProcessEngine.FiringStatistic.Interval")
            .toLong(this::writeIntervalTimeChanged);
  }

  private void writeIntervalTimeChanged(long interval) {
    // The configured value is used as a number of seconds.
    job.schedule()
            .withDelay(Duration.ofSeconds(interval))
            .between().starts();
  }

  /** Stops the execution statistic schedule. */
  public void stop() {
    job.cancel();
  }
}
