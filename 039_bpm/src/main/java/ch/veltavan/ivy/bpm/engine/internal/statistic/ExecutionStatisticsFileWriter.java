/*
 * Periodically dumps the collected element statistics to a timestamped CSV file in a "logs"
 * folder, which is relative to the working directory. start binds the configured interval, and
 * each bound value schedules the job with that delay between runs. On each run the job reads the
 * Active setting. If it is off, the job stops the engine statistic. If it is on, the job starts
 * the statistic if needed, writes the current snapshot and clears it. On the first active run,
 * collection starts and the file is written immediately, so that file holds little or nothing.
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

public class ExecutionStatisticsFileWriter 
{
  private static final Logger LOGGER = Logger.getLogger(ExecutionStatisticsFileWriter.class);

  private final IBpmEngineManager bpmEngineManager;
  public ExecutionStatisticsFileWriter(IBpmEngineManager bpmEngineManager)
  {
    this.bpmEngineManager = bpmEngineManager;
  }

  /**
   * Records whether this writer started the engine statistic. The synchronized start and stop
   * helpers check and set it together with the call they make.
   */
  private boolean isStarted = false;

  private final IJob job = IJob.create("Execution Statistics Writer")
          .description("Writes periodically execution statistics.")
          .run(this::execute)
          .toJob();

  void execute()
  {
    // Stopping while deactivated also clears the data collected so far.
    if (!isActivated())
    {
      stopExecutionStatistic();
      return;
    }
    try
    {
      startExecutionStatistic();
      writeExecutionStatistic();
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not evaluate execution statistic.", ex);
    }
  }

  private static boolean isActivated()
  {
    return IConfiguration.instance().getOrDefault("ProcessEngine.FiringStatistic.Active", boolean.class);
  }

  private void writeExecutionStatistic()
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    var logFolder = new File("logs");
    logFolder.mkdirs();
    // The name carries the run time down to the second, so runs in different seconds write
    // different files.
    var logFile = new File(logFolder, "performance_statistic_" + format.format(new Date()) + ".csv");
    try (ExecutionStatisticWriter statisticWriter = new ExecutionStatisticWriter(new FileWriter(logFile)))
    {
      statisticWriter.writeFor(getAndResetElementExecutionStatistic());
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not create or write file '" + logFile.getAbsolutePath() + "': "+ex.getMessage(), ex);
    }
  }

  private IProcessElementExecutionStatistic[] getAndResetElementExecutionStatistic()
  {
    IExecutionStatistic executionStatistic = bpmEngineManager.getExecutionStatistic();
    IProcessElementExecutionStatistic[] elementExecutionStatistic = executionStatistic.getProcessElementExecutionStatistic();
    // The array is read before clear, so the returned snapshot keeps its data while collection
    // continues from empty.
    executionStatistic.clear();
    return elementExecutionStatistic;
  }

  private synchronized void startExecutionStatistic()
  {
    if (isStarted)
    {
      return;
    }
    bpmEngineManager.getExecutionStatistic().start();
    isStarted = true;
  }

  private synchronized void stopExecutionStatistic()
  {
    if (!isStarted)
    {
      return;
    }
    bpmEngineManager.getExecutionStatistic().stop();
    isStarted = false;
  }

  public void start()
  {
    // Each interval value delivered by the binding reschedules the job with that many seconds
    // between runs.
    IConfiguration.instance().bind("ProcessEngine.FiringStatistic.Interval").toLong(this::writeIntervalTimeChanged);
  }

  private void writeIntervalTimeChanged(long interval)
  {
    job.schedule()
      .withDelay(Duration.ofSeconds(interval))
      .between()
      .starts();
  }

  public void stop()
  {
    // Cancelling ends further runs but leaves the engine statistic in whatever state it was in.
    job.cancel();
  }
}
