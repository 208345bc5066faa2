/*
 * Periodically finds process request threads that have run longer than a per-user timeout and
 * reports each one as a high-severity health message. On every check, the threads the engine
 * manager currently handles are filtered by execution time. The timeout depends on whether the
 * root request's session is the application's system user. When any thread qualifies, one combined
 * error log entry is written if error logging is enabled, and one health message per thread is
 * returned. Both render the execution time, the process call stack and up to 20 Java stack frames.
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

/**
 * Watches all RequestThreads for endless loops and health problems
 */
public class EndlessLoopDetector extends AbstractHealthCheck
{
  private static final Logger LOGGER = Logger.getPackageLogger(EndlessLoopDetector.class);

  /**
   * System-user requests get a longer allowance (one hour) than normal-user requests (five
   * minutes) before they are flagged.
   */
  private static final Duration TIMEOUT_FOR_SYSTEM_USER = Duration.ofHours(1);
  private static final Duration TIMEOUT_FOR_NORMAL_USER = Duration.ofMinutes(5);
  private static final Duration JOB_PERIOD = TIMEOUT_FOR_NORMAL_USER; 

  private static final Duration FIVE_SECONDS = Duration.ofSeconds(5);
  
  private static final Config TEST_CONFIG = new Config(FIVE_SECONDS, FIVE_SECONDS, FIVE_SECONDS);
  private static final Config PRODUCIVE_CONFIG = new Config(TIMEOUT_FOR_SYSTEM_USER, TIMEOUT_FOR_NORMAL_USER, JOB_PERIOD);
  /**
   * Evaluated once when the class loads; in a testing environment both timeouts and the job period
   * shrink to five seconds.
   */
  private static final Config CONFIG = Advisor.instance().isTesting() ? TEST_CONFIG : PRODUCIVE_CONFIG;
  
  private final BpmEngineManager bpmEngineManager;
  
  @Inject
  EndlessLoopDetector(BpmEngineManager bpmEngineManager)
  {
    super("Endless Loop", "Checks if processes are looping endless or are blocked");
    this.bpmEngineManager = bpmEngineManager;
  }
  
  @Override
  public void schedule(Schedule schedule)
  {
    // The configured job period is passed as the schedule delay, which is five minutes in
    // production and five seconds in testing.
    schedule.withDelay(CONFIG.jobPeriod).between().starts();
  }
  
  @Override
  public List<HealthMessage> check()
  {
    var endlessLoopingRequestThreads = getEndlessLoopingRequestThreads();
    // When no thread has reached its timeout, nothing is logged and an empty list is returned.
    if (endlessLoopingRequestThreads.isEmpty())
    {
      return List.of();
    }

    // The whole log text, including the thread dumps, is built only when error logging would
    // actually emit it.
    if (LOGGER.isErrorEnabled())
    {
      logEndlessLoopingRequests(endlessLoopingRequestThreads);
    }
    return endlessLoopingRequestThreads.stream().map(EndlessLoopDetector::toHealthMessage).toList();
  }

  private Set<RequestThread> getEndlessLoopingRequestThreads()
  {
    // Because this is a set, a thread listed twice by the engine manager is reported once; its
    // iteration order, and so the order of log lines and health messages, is unspecified.
    Set<RequestThread> endlessLoopingRequestThreads = new HashSet<>();
    for (var requestThread : bpmEngineManager.getCurrentlyHandledRequestThreads())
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
    Duration timeout = getTimeoutForRequestThread(requestThread);
    // The comparison is inclusive: a normal-user request running exactly 5 minutes
    // (300,000,000,000 ns) already counts as looping.
    if (requestThread.getExecutionTimeInNanoSeconds() >= timeout.toNanos())
    {
      return true;
    }
    return false;
  }

  @SuppressWarnings("deprecation")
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
    // A thread without a root process request is treated as a normal-user request and gets the
    // shorter timeout.
    if (processRequest == null)
    {
      return false;
    }
    // This is a reference comparison, so only the very session object that the application's
    // security context returns for its system user matches.
    if (processRequest.getSession() == processRequest.getApplication().securityContext().sessions().systemUser())
    {
      return true;
    }
    return false;
  }

  private static void logEndlessLoopingRequests(Set<RequestThread> endlessLoopingRequestThreads)
  {
    StringBuilder message = new StringBuilder(1024);
    message.append("The following process request threads seems to loop endless or are blocked:");
    for (var requestThread : endlessLoopingRequestThreads)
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

  private static void appendJavaCallStack(StringBuilder message, RequestThread requestThread)
  {
    // Fetches at most 20 stack frames; the result is null when the thread is no longer alive, and
    // then no Java stack is written.
    ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(requestThread.getJavaThreadId(), 20);
    if (info == null)
    {
      return;
    }
    message.append("\n    Java Call Stack of Thread ")
            .append(info.getThreadName()).append(" (").append(info.getThreadId()).append(")");
    for (StackTraceElement frame : info.getStackTrace())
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
      // A frame without an executing element prints a placeholder; the project key of the frame's
      // request is appended in both cases.
      if (processElement != null)
      {
        message.append(removeNewLine(processElement.format().optionalNameAndId()))
          .append(" - ")
          .append(removeNewLine(processElement.getProcess().getName()))
          .append(" - ");
      }
      else
      {
        message.append("<?> ");
      }
      message.append(frame.getProcessRequest().project().key());
    }
  }
  
  private static String removeNewLine(String text)
  {
    // Windows line breaks are replaced first so each becomes a single space; replacing the plain
    // newline first would leave a stray carriage return.
    text = text.replace("\r\n", " "); // Windows Style
    return text.replace("\n", " "); // Linux Style
  }

  private static void appendExecutionTime(StringBuilder message, RequestThread requestThread)
  {
    long execTime = requestThread.getExecutionTimeInNanoSeconds();
    // only show minutes and hours
    execTime = TimeUnit.NANOSECONDS.toMinutes(execTime);
    // Under one minute, only this text is printed, since hours and minutes below are then both
    // zero.
    if (execTime == 0)
    {
      message.append("less than a minute");
    }
    int min = (int) (execTime % 60);
    int hours = (int) TimeUnit.MINUTES.toHours(execTime);
    if (hours > 0)
    {
      // An "s" is added for more than one hour, and a space separates the hours from a nonzero
      // minute count, so exactly 60 minutes prints "1 hour".
      message.append(hours).append(" hour");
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
      message.append(min).append(" minute");
      if (min > 1)
      {
        message.append("s");
      }
    }
  }

  private static HealthMessage toHealthMessage(RequestThread requestThread)
  {
    StringBuilder builder = new StringBuilder();
    // The execution time comes first because the description template places this text right after
    // "executing since"; the two stacks follow in the same placeholder.
    appendExecutionTime(builder, requestThread);
    appendProcessCallStack(builder, requestThread);
    appendJavaCallStack(builder, requestThread);
    return HealthMessage
      .create(HealthSeverity.HIGH)
      .message("The process request thread {0} seems to loop endless or is blocked",
        requestThread.getRootProcessRequest())
      .description("""
        Either this process has:
        * a very long execution time.
        * an endless loop in the process, in an IvyScript, or a called Java code.
        * been blocked waiting for other threads or IO.
        The process is executing since {0}
        """,
        builder.toString())
      .actionLink(CockpitLinkFactory.monitorJavaThreads())
      .toMessage();
  }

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
