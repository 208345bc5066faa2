/*
 * Periodic job that, while the firing-statistic setting is active, starts the engine's execution
 * statistic once and on every run writes its per-element entries to a timestamped CSV file under
 * "logs", then clears them. When the setting is inactive, a run stops the statistic and writes
 * nothing. start() binds the interval setting so each value reschedules the job, and stop()
 * cancels it. The synchronized start and stop helpers share isStarted so the statistic is started
 * or stopped only on a real state change.
 */
package ch.veltavan.ivy.bpm.engine.internal.statistic;

import ch.veltavan.ivy.bpm.engine.internal.BpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.ExecutionStatisticWriter;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IExecutionStatistic;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IProcessElementExecutionStatistic;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

import org.apache.log4j.Logger;

public class ExecutionStatisticsFileWriterJob implements IJob
{
  private static final Logger LOGGER = Logger.getLogger(ExecutionStatisticsFileWriterJob.class);

  @Inject
  private IJobManager jobManager;
  @Inject
  private BpmEngineManager fBpmEngineManager;
  /**
   * Tracks whether this job has started the engine statistic; read and written only inside the
   * synchronized helpers.
   */
  private boolean isStarted = false;

  @Override
  public String getDescription()
  {
    return "Writes periodically execution statistics.";
  }

  @Override
  public String getName()
  {
    return "Execution Statistics Writer";
  }

  @Override
  public void execute()
  {
    // Checked at every run, so switching the setting off takes effect at the next tick.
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
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    // Relative path, resolved against the process working directory; mkdirs also returns quietly
    // when the folder already exists.
    File containerFolderFile = new File("logs"); 
    containerFolderFile.mkdirs();

    // The name has second resolution, so two writes within the same second target the same file.
    File logFile = new File(containerFolderFile, "performance_statistic_" + dateFormat.format(new Date()) + ".csv");
    try (ExecutionStatisticWriter statisticWriter = new ExecutionStatisticWriter(new FileWriter(logFile)))
    {
      statisticWriter.writeFor(getAndResetElementExecutionStatistic());
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not create or write file '" + logFile.getAbsolutePath() + "': " + ex.getMessage(), ex);
    }
  }

  private IProcessElementExecutionStatistic[] getAndResetElementExecutionStatistic()
  {
    IExecutionStatistic executionStatistic = fBpmEngineManager.getExecutionStatistic();
    IProcessElementExecutionStatistic[] elementExecutionStatistic = executionStatistic.getProcessElementExecutionStatistic();
    // Clearing after the read makes each file cover only the time since the previous write.
    executionStatistic.clear();
    return elementExecutionStatistic;
  }

  private synchronized void startExecutionStatistic()
  {
    if (isStarted)
    {
      return;
    }

    fBpmEngineManager.getExecutionStatistic().start();
    isStarted = true;
  }
  
  private synchronized void stopExecutionStatistic()
  {
    if (!isStarted)
    {
      return;
    }
    fBpmEngineManager.getExecutionStatistic().stop();
    isStarted = false;
  }

  public void start()
  {
    IConfiguration.instance().bind("ProcessEngine.FiringStatistic.Interval").toLong(this::writeIntervalTimeChanged);
  }

  private void writeIntervalTimeChanged(Long interval)
  {
    // The setting is in seconds; for example, 60 becomes a period of 60000 ms.
    jobManager.executePeriodicallyAtFixedRate(this, interval * 1000L);
  }

  public void stop()
  {
    jobManager.cancelJob(this);
  }
}
