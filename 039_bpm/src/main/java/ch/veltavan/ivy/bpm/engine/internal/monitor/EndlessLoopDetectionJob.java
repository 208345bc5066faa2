/*
 * Periodic job that finds request threads which have run longer than a timeout and logs all of
 * them in one error message with their process stacks. After start registers it at a fixed rate
 * with the job manager, each run takes the engine manager's currently handled request threads and
 * picks a timeout for each one, longer when it runs in the system user's session. It then collects
 * the threads whose execution time has reached that timeout. One Config, chosen when the class is
 * loaded, gives the timeouts and the period: five seconds throughout when testing, otherwise one
 * hour, five minutes and a five-minute period. stop cancels the job.
 */
package ch.veltavan.ivy.bpm.engine.internal.monitor;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.bpm.engine.internal.BpmEngineManager;
import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessStackFrame;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.log.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.log4j.Level;

/**
 * This job detects endless loops by checking the execution time of all currently handled request threads and
 * logging those that have run longer than the configured timeout.
 */
public class EndlessLoopDetectionJob implements IJob
{
  private static final Logger LOGGER = Logger.getPackageLogger(EndlessLoopDetectionJob.class);
  private static final long TIMEOUT_FOR_SYSTEM_USER_NS = TimeUnit.HOURS.toNanos(1);
  private static final long TIMEOUT_FOR_NORMAL_USER_NS = TimeUnit.MINUTES.toNanos(5);
  /**
   * The period equals the normal timeout, 5 minutes or 300,000 ms, so a normal request is reported
   * at the first run after it reaches five minutes. It is reported again at every later run while
   * it keeps running, since no state is kept between runs.
   */
  private static final long JOB_PERIOD_MS = TimeUnit.NANOSECONDS.toMillis(TIMEOUT_FOR_NORMAL_USER_NS);

  private static final long FIVE_SECONDS_NS = TimeUnit.SECONDS.toNanos(5);
  /**
   * Test values: both timeouts are 5,000,000,000 ns and the period is 5,000 ms.
   */
  private static final Config TEST_CONFIG = new Config(FIVE_SECONDS_NS, FIVE_SECONDS_NS,
          TimeUnit.NANOSECONDS.toMillis(FIVE_SECONDS_NS));

  private static final Config PRODUCIVE_CONFIG = new Config(TIMEOUT_FOR_SYSTEM_USER_NS, TIMEOUT_FOR_NORMAL_USER_NS,
          JOB_PERIOD_MS);

  /**
   * Evaluated once at class initialization, so all instances share this choice for the life of the
   * class.
   */
  private static final Config CONFIG = Advisor.instance().isTesting() ? TEST_CONFIG : PRODUCIVE_CONFIG;
  private final BpmEngineManager bpmEngineManager;
  private final IJobManager jobManager;

  @Inject
  EndlessLoopDetectionJob(BpmEngineManager bpmEngineManager, IJobManager jobManager)
  {
    this.bpmEngineManager = bpmEngineManager;
    this.jobManager = jobManager;
  }

  @Override
  public String getName()
  {
    return EndlessLoopDetectionJob.class.getSimpleName();
  }

  @Override
  public String getDescription()
  {
    return "Detects endless loops in processes or ivyScript";
  }

  /**
   * Starts the job
   */
  public void start()
  {
    // Runs execute every jobPeriodInMilliSeconds of the chosen Config.
    jobManager.executePeriodicallyAtFixedRate(this, CONFIG.jobPeriodInMilliSeconds);
  }

  /**
   * Stops the job
   */
  public void stop()
  {
    jobManager.cancelJob(this);
  }

  @Override
  public void execute()
  {
    // The scan only feeds an error log entry, so it is skipped entirely when ERROR logging is
    // disabled.
    if (LOGGER.isEnabledFor(Level.ERROR))
    {
      Set<RequestThread> endlessLoopingRequestThreads = getEndlessLoopingRequestThreads();
      if (endlessLoopingRequestThreads.isEmpty())
      {
        return;
      }
      logEndlessLoopingRequests(endlessLoopingRequestThreads);
    }
  }

  private Set<RequestThread> getEndlessLoopingRequestThreads()
  {
    Set<RequestThread> endlessLoopingRequestThreads = new HashSet<>();
    for (RequestThread requestThread : bpmEngineManager.getCurrentlyHandledRequestThreads())
    {
      if (hasReachedEndlessLoopTimeout(requestThread))
      {
        endlessLoopingRequestThreads.add(requestThread);
      }
    }
    return endlessLoopingRequestThreads;
  }

  private static boolean hasReachedEndlessLoopTimeout(RequestThread requestThread)
  {
    long timeout = getTimeoutForRequestThread(requestThread);
    // The comparison uses >=, so a thread whose execution time equals the timeout already counts.
    if (requestThread.getExecutionTimeInNanoSeconds() >= timeout)
    {
      return true;
    }
    return false;
  }

  private static long getTimeoutForRequestThread(RequestThread request)
  {
    if (isSystemUserSession(request))
    {
      return CONFIG.systemUserTimeoutInNanoSeconds;
    }

    return CONFIG.normalUserTimeoutInNanoSeconds;
  }

  private static boolean isSystemUserSession(RequestThread request)
  {
    // Without a root process request the session cannot be checked, so such threads fall back to
    // the normal-user timeout.
    IProcessRequest processRequest = request.getRootProcessRequest();
    if (processRequest == null)
    {
      return false;
    }
    // Compared by identity, so only the very session object the security context returns for the
    // system user matches.
    if (processRequest.getSession() == processRequest.getApplication().getSecurityContext().sessions().systemUser())
    {
      return true;
    }
    return false;
  }

  private static void logEndlessLoopingRequests(Set<RequestThread> endlessLoopingRequestThreads)
  {
    // All looping threads go into one message, so a single run produces at most one error entry.
    final StringBuilder message = new StringBuilder(1024);
    message.append("The following threads seems to loop endless or are blocked:");
    for (RequestThread requestThread : endlessLoopingRequestThreads)
    {
      appendRequestThread(message, requestThread);
    }
    LOGGER.error(message.toString());
  }

  private static void appendRequestThread(StringBuilder message, RequestThread requestThread)
  {
    message.append("\n  ");
    message.append(requestThread.getRootProcessRequest());
    message.append(" [Executing since ");
    appendExecutionTime(message, requestThread);
    message.append("]");
    for (IProcessStackFrame frame : requestThread.getProcessStackFrames())
    {
      IProcessElement processElement = frame.getExecutingProcessElement();
      message.append("\n    at ");
      // Frames without an executing element are still listed, shown as "<?>" followed by
      // application and version.
      if (processElement != null)
      {
        message.append(removeNewLine(processElement.format().optionalNameAndId()));
        message.append(" - ");
        message.append(removeNewLine(processElement.getProcess().getName()));
        message.append(" - ");
      }
      else
      {
        message.append("<?> ");
      }
      message.append(frame.getProcessRequest().getApplication().getName());
      message.append("/");
      message.append(frame.getProcessRequest().getProcessModelVersion().getVersionName());
    }
  }

  /**
   * Keeps each stack line on one log line; "\r\n" is replaced first so a CRLF becomes one space
   * instead of leaving a carriage return behind.
   */
  private static String removeNewLine(String text)
  {
    text = text.replace("\r\n", " ");
    text = text.replace("\n", " ");
    return text;
  }

  private static void appendExecutionTime(StringBuilder message, RequestThread requestThread)
  {
    long execTime = requestThread.getExecutionTimeInNanoSeconds();
    // Truncates to whole minutes, e.g. 125 minutes 59 seconds becomes 125.
    execTime = TimeUnit.NANOSECONDS.toMinutes(execTime);
    // With zero minutes both hours and min below are 0, so nothing else is appended.
    if (execTime == 0)
    {
      message.append("less than a minute");
    }

    // Example: 125 minutes gives hours 2 and min 5, printed as "2 hours 5 minutes"; 60 prints "1
    // hour", 61 prints "1 hour 1 minute".
    int min = (int)(execTime % 60);
    int hours = (int)TimeUnit.MINUTES.toHours(execTime);
    if (hours > 0)
    {
      message.append(hours);
      message.append(" hour");
      if (hours > 1)
      {
        message.append("s");
      }
      if (min > 0)
      {
        message.append(" ");
      }
    }
    if (min > 0)
    {
      message.append(min);
      message.append(" minute");
      if (min > 1)
      {
        message.append("s");
      }

    }
  }

  /**
   * Holds the two timeouts in nanoseconds and the job period in milliseconds, matching the units
   * the RequestThread and the job manager use.
   */
  private static final class Config
  {
    private final long systemUserTimeoutInNanoSeconds;
    private final long normalUserTimeoutInNanoSeconds;
    private final long jobPeriodInMilliSeconds;

    private Config(long systemUserTimeoutInNanoSeconds,
            long normalUserTimeoutInNanoSeconds,
            long jobPeriodInMilliSeconds)
    {
      this.systemUserTimeoutInNanoSeconds = systemUserTimeoutInNanoSeconds;
      this.normalUserTimeoutInNanoSeconds = normalUserTimeoutInNanoSeconds;
      this.jobPeriodInMilliSeconds = jobPeriodInMilliSeconds;
    }
  }
}
