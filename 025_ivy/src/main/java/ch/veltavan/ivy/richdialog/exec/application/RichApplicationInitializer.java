/*
 * Keeps per-request startup data for rich applications in a static synchronized map keyed by
 * request id, so that a later client load can pick it up. create builds an initializer, using a
 * default config when none is given, and stores it under a fresh GUID, or under the HTTP session
 * id if prepareUlcLoadRequest has set one on this thread; it returns the key. retrieve finds the
 * key from the client's "init" parameter or from the thread-local, and removes the entry, so each
 * initializer is handed out once. get reads an entry without removing it. CleanUpJob runs
 * periodically and drops entries older than its timeout.
 */
package ch.veltavan.ivy.richdialog.exec.application;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogResumeData;
import ch.veltavan.ivy.richdialog.exec.internal.application.RichApplicationConfig;
import ch.veltavan.ivy.richdialog.exec.internal.display.LoadDisplayRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.util.GuidUtil;

import com.solvozo.base.application.ClientContext;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpSession;

public class RichApplicationInitializer
{
  /**
   * Single put, get and remove calls are atomic on this map, but iterating its views needs an
   * explicit lock on the map itself, as cleanup takes.
   */
  private static final Map<String, RichApplicationInitializer> sInitializers =
      Collections.synchronizedMap(new HashMap<String, RichApplicationInitializer>());

  // Hack to be able to pass the current ulc session id to the ulc environment.
  private static ThreadLocal<String> ulcLoadSessionIdForThisThread = new ThreadLocal<>();

  private RichApplicationConfig fAppConfig;
  private LoadDisplayRequest fDisplayReq;
  private String fRequestId;
  private Date fCreationTime;

  private Object fRichDialogData;
  private RichDialogResumeData fRdCallFrame;
  private ISession fSession;

  /**
   * The GUID is only the default key, since create may replace it; the creation time is what
   * cleanup compares against.
   */
  private RichApplicationInitializer()
  {
    fRequestId = GuidUtil.generateID();
    fCreationTime = new Date();
  }

  public ISession getSession()
  {
    return fSession;
  }

  public RichDialogResumeData getRichDialogResumeData()
  {
    return fRdCallFrame;
  }

  public Object getRichDialogData()
  {
    return fRichDialogData;
  }

  public String getRequestId()
  {
    return fRequestId;
  }

  public RichApplicationConfig getAppConfig()
  {
    return fAppConfig;
  }

  public IWindowConfiguration getWindowConfig()
  {
    // Needs the display request set by create; the window type manager resolves the target window
    // definition together with the display config's own window config.
    return fDisplayReq.getWindowTypeManager().getWindowConfig(
            fDisplayReq.getDisplayConfig().getTargetWindowDefinition(),
            fDisplayReq.getDisplayConfig().getWindowConfig());
  }

  public LoadDisplayRequest getDisplayRequest()
  {
    return fDisplayReq;
  }

  public String getRichDialogId()
  {
    return getDisplayRequest().getRichDialogId();
  }

  public static String create(RichApplicationConfig appConfig, LoadDisplayRequest displayReq, Object richDialogData,
          RichDialogResumeData rdCallFrame, ISession session)
  {
    // A null config is replaced by one built from the default application properties and the
    // default window config.
    if(appConfig == null)
    {
      Properties appProperties = RichApplicationConfig.getDefaultApplicationProperties();
      IWindowConfiguration winConfig = RichApplicationConfig.getDefaultWindowConfig();

      appConfig = new RichApplicationConfig(appProperties, winConfig);
    }

    RichApplicationInitializer initializer = new RichApplicationInitializer();
    initializer.fAppConfig = appConfig;
    initializer.fDisplayReq = displayReq;
    initializer.fRichDialogData = richDialogData;
    initializer.fRdCallFrame = rdCallFrame;
    initializer.fSession = session;

    // While a load is prepared on this thread, the session id becomes the key so that retrieve on
    // the same thread finds it; a second create on that thread overwrites the first entry, because
    // put replaces it.
    if(ulcLoadSessionIdForThisThread.get() != null)
    {
      initializer.fRequestId = ulcLoadSessionIdForThisThread.get();
    }

    sInitializers.put(initializer.fRequestId, initializer);

    return initializer.fRequestId;
  }

  public static RichApplicationInitializer retrieve()
  {
    // The thread-local id, when set, overrides the "init" parameter sent by the client.
    String init = ClientContext.getUserParameter("init");

    // there can be more than one app that is currently loading. make sure to get the correct one
    if(ulcLoadSessionIdForThisThread.get() != null)
    {
      init = ulcLoadSessionIdForThisThread.get();
    }

    if(init == null)
    {
      return null;
    }

    // Removing makes retrieval single-use: a second retrieve for the same key returns null.
    return sInitializers.remove(init);
  }

  /**
   * Removes abandoned entries.
   * 
   * @return number of removed entries
   */
  public static int cleanup(Date threshold)
  {
    int counter = 0;
    // The lock guards the iteration; iter.remove deletes the entry from the map itself.
    synchronized(sInitializers)
    {
      for(Iterator<RichApplicationInitializer> iter = sInitializers.values().iterator(); iter.hasNext();)
      {
        RichApplicationInitializer ini = iter.next();
        // Only entries created strictly before the threshold go: with a threshold of 10:00, an
        // entry from 09:59 is removed and one from 10:00 is kept.
        if(ini.fCreationTime.before(threshold))
        {
          iter.remove();
          ++counter;
        }
      }
      return counter;
    }
  }

  public static RichApplicationInitializer get(String requestId)
  {
    return sInitializers.get(requestId);
  }

  public static void cleanupUlcLoad()
  {
    // Servlet threads are reused, so clearing stops the session id from carrying over to the next
    // request handled on this thread.
    ulcLoadSessionIdForThisThread.remove();
  }

  public static void prepareUlcLoadRequest(HttpSession session)
  {
    ulcLoadSessionIdForThisThread.set(session.getId());
  }

  public static class CleanUpJob implements IJob
  {
    private static final long ONE_MINUTE = 60 * 1000;
    private static final long FIVE_MINUTE = 5 * ONE_MINUTE;
    
    /**
     * 60000 ms in the designer, otherwise 300000 ms, fixed once when the class initializes.
     */
    private static final long TIMEOUT = Advisor.getAdvisor().isDesigner() ? ONE_MINUTE : FIVE_MINUTE;
    /**
     * The job runs every TIMEOUT, so an entry can live almost twice as long: with five minutes, an
     * entry created just after the run at t=0 survives the run at t=5 (threshold t=0) and is
     * removed at t=10.
     */
    private static final long DELAY = TIMEOUT;

    private static final CleanUpJob JOB_INSTANCE = new CleanUpJob();

    public static void start()
    {
      // start and stop both act on the one shared JOB_INSTANCE, so stop cancels the job that start
      // scheduled.
      DiCore.getGlobalInjector().getInstance(IJobManager.class).executePeriodicallyAtFixedRate(JOB_INSTANCE, Duration.ofMillis(DELAY));
    }

    public static void stop()
    {
      DiCore.getGlobalInjector().getInstance(IJobManager.class).cancelJob(JOB_INSTANCE);
    }

    @Override
    public String getName()
    {
      return "RichApplicationInitializer CleanUp";
    }

    @Override
    public String getDescription()
    {
      return "Cleans up old rich application initializer which are not retrieved by ulc clients";
    }

    @Override
    public void execute()
    {
      // The threshold is now minus TIMEOUT.
      RichApplicationInitializer.cleanup(new Date(new Date().getTime() - TIMEOUT));
    }
  }
}
