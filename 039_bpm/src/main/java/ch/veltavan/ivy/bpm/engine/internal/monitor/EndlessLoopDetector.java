/*
 * Health check, run as a scheduled job, that looks for process request threads that have been
 * executing longer than a timeout. The timeout is one hour when the root request runs in its
 * application's system user session and five minutes otherwise; in testing, five seconds is used
 * for both. For the threads it finds, it logs one error with their process and Java call stacks,
 * and returns one high-severity health message per thread that carries the same details.
 */
package ch.veltavan.ivy.bpm.engine.internal.monitor;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.bpm.engine.internal.BpmEngineManager;
import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessStackFrame;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.engine.cockpit.CockpitLinkFactory;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.health.check.spi.AbstractHealthCheck;
import ch.veltavan.ivy.job.Schedule;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class EndlessLoopDetector extends AbstractHealthCheck
{
  private static final Logger LOGGER = Logger.getPackageLogger(EndlessLoopDetector.class);

  private static final Duration TIMEOUT_FOR_SYSTEM_USER = Duration.ofHours(1);
  private static final Duration TIMEOUT_FOR_NORMAL_USER = Duration.ofMinutes(5);
  /**
   * The job runs as often as the normal-user timeout, so a normal-user thread is reported about
   * one period after it passes its limit.
   */
  private static final Duration JOB_PERIOD = TIMEOUT_FOR_NORMAL_USER;

  private static final Duration FIVE_SECONDS = Duration.ofSeconds(5);
  private static final Config TEST_CONFIG = new Config(FIVE_SECONDS, FIVE_SECONDS, FIVE_SECONDS);
  private static final Config PRODUCIVE_CONFIG = new Config(TIMEOUT_FOR_SYSTEM_USER, TIMEOUT_FOR_NORMAL_USER, JOB_PERIOD);
  /**
   * The configuration is picked once, when the class is initialised; a later change of the testing
   * flag has no effect.
   */
  private static final Config CONFIG = Advisor.instance().isTesting() ? TEST_CONFIG : PRODUCIVE_CONFIG;

  private final BpmEngineManager bpmEngineManager;

  @Inject
  EndlessLoopDetector(BpmEngineManager bpmEngineManager)
  {
    super("Endless Loop", "Checks if processes are looping endless or are blocked");
    this.bpmEngineManager = bpmEngineManager;
  }

  public void schedule(Schedule schedule)
  {
    // Uses the configured period as the delay between runs (five minutes in production, five
    // seconds in testing).
    schedule.withDelay(CONFIG.jobPeriod)
      .between()
      .starts();
  }

  public List<HealthMessage> check()
  {
    // An empty result returns an empty list at once, so nothing is logged on a healthy run.
    var endlessLoopingRequestThreads = getEndlessLoopingRequestThreads();
    if (endlessLoopingRequestThreads.isEmpty())
    {
      return List.of();
    }

    // The guard avoids reading stacks and building the text when error logging is off.
    if (LOGGER.isErrorEnabled())
    {
      logEndlessLoopingRequests(endlessLoopingRequestThreads);
    }
    return endlessLoopingRequestThreads.stream()
      .map(EndlessLoopDetector::toHealthMessage)
      .toList();
  }

  private Set<RequestThread> getEndlessLoopingRequestThreads()
  {
    // A set removes duplicate threads; iteration order, and so the order of log entries and
    // messages, is not defined.
    Set<RequestThread> endlessLoopingRequestThreads = new HashSet<>();

    var requestThreads = bpmEngineManager.getCurrentlyHandledRequestThreads();
    for (var requestThread : requestThreads)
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
    var timeout = getTimeoutForRequestThread(requestThread);
    // The comparison is inclusive: a normal-user thread running exactly 300,000,000,000 ns (five
    // minutes) is already reported.
    if (requestThread.getExecutionTimeInNanoSeconds() >= timeout.toNanos())
    {
      return true;
    }
    return false;
  }

  private static Duration getTimeoutForRequestThread(RequestThread request)
  {
    if (isSystemUserSession(request))
    {
      return CONFIG.systemUserTimeout;
    }
    return CONFIG.normalUserTimeout;
  }

  private static boolean isSystemUserSession(RequestThread request)
  {
    IProcessRequest processRequest = request.getRootProcessRequest();
    // Without a root request the session cannot be checked, so the shorter normal-user timeout
    // applies.
    if (processRequest == null)
    {
      return false;
    }
    // The session is compared by reference with the system user session of the request's own
    // application.
    if (processRequest.getSession() == processRequest.getApplication().getSecurityContext().sessions().systemUser())
    {
      return true;
    }
    return false;
  }

  private static void logEndlessLoopingRequests(Set<RequestThread> endlessLoopingRequestThreads)
  {
    StringBuilder message = new StringBuilder(1024);
    message.append("The following process request threads seems to loop endless or are blocked:");
    for (RequestThread requestThread : endlessLoopingRequestThreads)
    {
      appendRequestThread(message, requestThread);
    }

    LOGGER.error(message.toString());
  }

  private static void appendRequestThread(StringBuilder message, RequestThread requestThread)
  {
    message.append("\n  ").append(requestThread.getRootProcessRequest())
      .append(" [Executing since ");

    appendExecutionTime(message, requestThread);
    message.append("]");

    appendProcessCallStack(message, requestThread);
    appendJavaCallStack(message, requestThread);
  }

  private static void appendJavaCallStack(StringBuilder message,
      RequestThread requestThread)
  {
    var bean = ManagementFactory.getThreadMXBean();
    int maxStackDepth = 20;
    // getThreadInfo returns null when the thread has ended in the meantime or no longer exists;
    // the Java stack is then left out.
    ThreadInfo info = bean.getThreadInfo(requestThread.getJavaThreadId(), maxStackDepth);
    if (info == null)
    {
      return;
    }
    message.append("\n    Java Call Stack of Thread ")
      .append(info.getThreadName())
      .append(" (").append(info.getThreadId()).append(")");
    for (final StackTraceElement frame : info.getStackTrace())
    {
      message.append("\n      at ").append(frame);
    }
  }

  private static void appendProcessCallStack(StringBuilder message, RequestThread requestThread)
  {
    message.append("\n    Process Call Stack:");

    for (IProcessStackFrame frame : requestThread.getProcessStackFrames())
    {
      IProcessElement processElement = frame.getExecutingProcessElement();
      message.append("\n      at ");
      // A frame with no executing element still gets a line, marked "<?>", followed by the
      // application and version.
      if (processElement != null)
      {
        message.append(removeNewLine(processElement.format().optionalNameAndId())).append(" - ")
          .append(removeNewLine(processElement.getProcess().getName())).append(" - ");
      }
      else
      {
        message.append("<?> ");
      }
      message.append(frame.getProcessRequest().getApplication().getName())
        .append("/")
        .append(frame.getProcessRequest().getProcessModelVersion().getVersionName());
    }
  }

  /**
   * Names are flattened so that each stack frame stays on one log line.
   */
  private static String removeNewLine(String text)
  {
    // "\r\n" is replaced first, so a Windows line break becomes one space and not two.
    text = text.replace("\r\n", " ");
    return text.replace("\n", " ");
  }

  private static void appendExecutionTime(StringBuilder message, RequestThread requestThread)
  {
    long execTime = requestThread.getExecutionTimeInNanoSeconds();
    // Truncates to whole minutes, so 119 seconds shows as "1 minute".
    execTime = TimeUnit.NANOSECONDS.toMinutes(execTime);

    // With no return here, the later branches still run, but with hours and minutes both zero they
    // append nothing.
    if (execTime == 0)
    {
      message.append("less than a minute");
    }

    // Example: 125 minutes gives hours 2 and min 5, written as "2 hours 5 minutes"; 60 minutes
    // gives only "1 hour".
    int min = (int)(execTime % 60);
    int hours = (int)TimeUnit.MINUTES.toHours(execTime);

    if (hours > 0)
    {
      message.append(hours).append(" hour");
      if (hours > 1)
      {
        message.append("s");
      }
      // Adds a space only when a minute part follows, to avoid a trailing space.
      if (min > 0)
      {
        message.append(" ");
      }
    }
    if (min > 0)
    {
      message.append(min).append(" minute");
      if (min > 1)
      {
        message.append("s");
      }
    }
  }

  private static HealthMessage toHealthMessage(RequestThread requestThread)
  {
    // The builder collects the execution time and both stacks, which become the argument for {0}
    // in the description.
    var builder = new StringBuilder();
    appendExecutionTime(builder, requestThread);
    appendProcessCallStack(builder, requestThread);
    appendJavaCallStack(builder, requestThread);

    return HealthMessage.create(HealthSeverity.HIGH)
        .message("The process request thread {0} seems to loop endless or is blocked", requestThread.getRootProcessRequest())
        .description("""
            Either this process has:
            * a very long execution time.
            * an endless loop in the process, in an IvyScript, or a called Java code.
            * been blocked waiting for other threads or IO.
            The process is executing since {0}
            """, builder.toString())
        .actionLink(CockpitLinkFactory.monitorJavaThreads())
        .toMessage();
  }

  /**
   * Holds the three durations that differ between the test and productive setups.
   */
  private static final class Config
  {
    private final Duration systemUserTimeout;
    private final Duration normalUserTimeout;
    private final Duration jobPeriod;

    private Config(Duration systemUserTimeout, Duration normalUserTimeout, Duration jobPeriod)
    {
      this.systemUserTimeout = systemUserTimeout;
      this.normalUserTimeout = normalUserTimeout;
      this.jobPeriod = jobPeriod;
    }
  }

}
