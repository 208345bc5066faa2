package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.util.GuidUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.lang.time.DateUtils;

/**
 * <p>
 * Stores ivy error reports in a specific http session.
 * </p>
 * <p>
 * Error reports that have reached their timeout are removed periodically while the store is bound to a session.
 * </p>
 */
public class ErrorReportStore implements HttpSessionBindingListener
{

  /**
   * One store per HTTP session, kept as a session attribute under the class name. The store is
   * also the binding listener that starts and stops the expiry job.
   */
  private static final String SESSION_ATTRIBUTE_NAME = ErrorReportStore.class.getName();

  static final int MAX_ERROR_REPORTS_PER_SESSION = 10;

  private Map<String, ErrorReport> fErrorReports = new HashMap<String, ErrorReportStore.ErrorReport>();

  private IJobManager fJobManager;

  private IJob fExpiryJob = new ExpiryJob();

  /**
   * 10 * 60 * 60 * 1000 = 36,000,000 ms, which is 10 hours. The value is static and shared by all
   * stores.
   */
  private static int fTimeout = 10 * 60 * 60 * 1000;

  private ErrorReportStore(IJobManager jobManager)
  {
    fJobManager = jobManager;
  }

  synchronized String getErrorReport(String errorReportId)
  {
    ErrorReport errorReport = fErrorReports.get(errorReportId);
    if (errorReport != null)
    {
      return errorReport.getText();
    }
    return null;
  }

  /**
   * Only remove the oldest report if we exceed max error reports. The user must know the error report id to get
   * the report out.
   * 
   * @param errorReportText
   */
  private synchronized String registerErrorReport(String errorReportText)
  {
    String errorReportId = GuidUtil.generateID();
    fErrorReports.put(errorReportId, new ErrorReport(errorReportId, errorReportText));
    // Only one report is added per call, so at most one is removed. The 11th report drops the one
    // with the oldest timestamp.
    while (fErrorReports.size() > MAX_ERROR_REPORTS_PER_SESSION)
    {
      removeOldestErrorReport();
    }
    return errorReportId;
  }

  private void removeOldestErrorReport()
  {
    ErrorReport oldestErrorReport = null;
    // Iterates over a copy. For equal timestamps the first one met is kept as oldest.
    for (ErrorReport errorReport : fErrorReports.values().toArray(new ErrorReport[fErrorReports.size()]))
    {
      if (oldestErrorReport == null || errorReport.isOlder(oldestErrorReport))
      {
        oldestErrorReport = errorReport;
      }
    }
    if (oldestErrorReport != null)
    {
      fErrorReports.remove(oldestErrorReport.getId());
    }
  }

  private synchronized void expire()
  {
    // Iterates over a copy because removing from the map while iterating its values view would
    // throw ConcurrentModificationException.
    for (ErrorReport errorReport : fErrorReports.values().toArray(new ErrorReport[fErrorReports.size()]))
    {
      if (errorReport.isExpired())
      {
        fErrorReports.remove(errorReport.getId());
      }
    }
  }

  /**
   * Gets an error report from the session identified by an id.
   * 
   * @param session may not be null
   * @param errorReportId referencing an error report.
   * @return error report or null if it has been expired or the id is not known.
   */
  final static String getErrorReport(HttpSession session, String errorReportId)
  {
    ErrorReportStore store = null;
    if (session == null)
    {
      throw new IllegalArgumentException("Parameter session must not be null");
    }
    if (errorReportId == null)
    {
      throw new IllegalArgumentException("Parameter errorReportText must not be null");
    }

    // Locking on the session makes the lookup and the create-and-set a single step, so concurrent
    // registrations in one session share one store.
    synchronized (session)
    {
      store = (ErrorReportStore) session.getAttribute(SESSION_ATTRIBUTE_NAME);
    }
    if (store == null)
    {
      return null;
    }
    return store.getErrorReport(errorReportId);

  }

  /**
   * Register an error report in the session.
   * 
   * @param jobManager will be used to remove expired error reports.
   * @param session may not be null
   * @param errorReportText may not be null
   * @return an id that identifies the error report in this session.
   */
  public final static String registerErrorReport(IJobManager jobManager, HttpSession session, String errorReportText)
  {
    ErrorReportStore store;
    if (jobManager == null)
    {
      throw new IllegalArgumentException("Parameter jobManager must not be null");
    }
    if (session == null)
    {
      throw new IllegalArgumentException("Parameter session must not be null");
    }
    if (errorReportText == null)
    {
      throw new IllegalArgumentException("Parameter errorReportText must not be null");
    }
    synchronized (session)
    {
      store = (ErrorReportStore) session.getAttribute(SESSION_ATTRIBUTE_NAME);
      if (store == null)
      {
        store = new ErrorReportStore(jobManager);
        // Binding the attribute calls valueBound, which schedules this store's expiry job.
        session.setAttribute(SESSION_ATTRIBUTE_NAME, store);
      }
    }
    return store.registerErrorReport(errorReportText);
  }

  /**
   * Starts the periodic expiry of error reports while this store is bound to a session.
   */
  @Override
  public void valueBound(HttpSessionBindingEvent event)
  {
    // With the default timeout the job runs every 5 hours, so a report can live up to about 15
    // hours. A timeout changed later affects isExpired at once, but not the period of a job
    // already scheduled.
    fJobManager.executePeriodicallyWithFixedDelay(fExpiryJob, java.time.Duration.ofMillis(fTimeout / 2));
  }

  @Override
  public void valueUnbound(HttpSessionBindingEvent event)
  {
    // Runs when the attribute is removed or the session ends, so the job does not outlive the
    // session.
    fJobManager.cancelJob(fExpiryJob);
  }

  private static class ErrorReport
  {

    private String fText;

    private Date fTimestamp;

    private String fId;

    public ErrorReport(String id, String text)
    {
      fTimestamp = new Date();
      fId = id;
      fText = text;

    }

    public String getText()
    {
      return fText;
    }

    public String getId()
    {
      return fId;
    }

    public boolean isOlder(ErrorReport errorReport)
    {
      return fTimestamp.before(errorReport.fTimestamp);
    }

    public boolean isExpired()
    {
      return DateUtils.addMilliseconds(fTimestamp, fTimeout).before(new Date());
    }
  }

  private class ExpiryJob implements IJob
  {

    @Override
    public String getName()
    {
      return "ErrorReportExpireJob";
    }

    @Override
    public String getDescription()
    {
      return "Remove expired error reports";
    }

    @Override
    public void execute()
    {
      expire();
    }
  }

  static void setExpireTimeout(int timeout)
  {
    fTimeout = timeout;
  }

}
