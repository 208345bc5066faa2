/*
 * Starts one engine in headless development mode for all tests and checks its operational features
 * against it: health checks, usage metrics, engine MBeans read through a JMX remote connector,
 * slow request tracing, job scheduling and the engine cleanup. The engine runs in the test's JVM,
 * so the platform MBean server and the system properties are the engine's own. Because every test
 * shares the engine, the cleanup test deletes users, roles, workflow data and cache entries that
 * other tests might still look for.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.data.cache.IDataCache;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.engine.cleanup.EngineCleanup;
import ch.veltavan.ivy.health.check.HealthCheck;
import ch.veltavan.ivy.health.check.HealthChecker;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.di.SecurityContextContext;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.trace.Trace;
import ch.veltavan.ivy.trace.Tracer;
import ch.veltavan.ivy.usage.metric.UsageMetricCollector;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Operations of a running engine (demo mode, one start for all): health checks, usage metrics, the MBeans read over
 * JMX remote, a slow request trace, scheduled jobs and the engine cleanup.
 */
class EngineOperationsTest
{
  private static ServerLauncher launcher;

  @BeforeAll
  static void start() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    System.setProperty("dev.mode", "true"); // the workflow cleanup runs on a development engine only
    launcher = ServerLauncher.create(null);
    launcher.start();
  }

  @AfterAll
  static void stop() throws Exception
  {
    launcher.stop();
  }

  @Test
  void healthCheckerReportsDemoMode()
  {
    HealthChecker checker = HealthChecker.instance();
    // the engine mode check ran when the checker started; the others run now
    assertTrue(checker.messages().stream().anyMatch(m -> m.message().equals("Demo Mode")), checker.messages().toString());
    // checkNow on the checker and on each check runs all checks again. The demo message is then
    // looked up after this fresh run, not only from the pass at startup.
    checker.checkNow();
    checker.checks().forEach(HealthCheck::checkNow);
    HealthMessage demo = checker.messages().stream().filter(m -> m.message().equals("Demo Mode")).findAny().orElseThrow();
    assertEquals(HealthSeverity.LOW, demo.severity());
    // The message must be of low severity and must lead back to the check whose id is
    // EngineModeCheck.
    assertEquals("EngineModeCheck", checker.checkForMessage(demo).id());
  }

  @Test
  void usageMetricsOfTheEngine()
  {
    // The Java and OperatingSystem groups are compared by their string form against this JVM's own
    // values, which works because the engine collects them in the same process.
    Map<String, Object> metrics = UsageMetricCollector.collect();
    assertTrue(metrics.get("Java").toString().contains("version=" + System.getProperty("java.version")), metrics.toString());
    assertTrue(metrics.get("OperatingSystem").toString().contains("availableProcessors=" + Runtime.getRuntime().availableProcessors()));
    assertTrue(metrics.keySet().containsAll(List.of("Engine", "Memory", "Network", "IvyProduct", "UpdateService")), metrics.toString());
  }

  @Test
  void mbeansReadOverJmxRemote() throws Exception
  {
    // A connector server over RMI, with no environment map, exposes the platform MBean server
    // where the engine registers its beans. The client therefore reads them as a remote tool
    // would.
    JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
            new JMXServiceURL("service:jmx:rmi://localhost"), null, ManagementFactory.getPlatformMBeanServer());
    server.start();
    try (JMXConnector client = JMXConnectorFactory.connect(server.getAddress()))
    {
      MBeanServerConnection jmx = client.getMBeanServerConnection();
      assertEquals("Veltavan Engine", jmx.getAttribute(new ObjectName("ivy Engine:type=Server"), "applicationName"));
      // The installation directory must equal the working directory of the test JVM.
      assertEquals(Path.of("").toAbsolutePath().toString(), jmx.getAttribute(new ObjectName("ivy Engine:type=Server"), "installationDirectory"));
      // Values above zero show that the engine has done database work and has users.
      assertTrue(number(jmx, "ivy Engine:type=Database Persistency Service", "transactions") > 0);
      assertTrue(number(jmx, "ivy Engine:type=Security Manager", "users") > 0);
      // every attribute of every engine MBean reaches the client
      for (ObjectName name : jmx.queryNames(new ObjectName("ivy Engine:*"), null))
      {
        for (MBeanAttributeInfo attribute : jmx.getMBeanInfo(name).getAttributes())
        {
          // The values are discarded: this loop only proves that every getter answers, since one
          // that throws fails the test.
          jmx.getAttribute(name, attribute.getName());
        }
      }
    }
    finally
    {
      server.stop();
    }
  }

  @Test
  void slowTraceOfARequest() throws Exception
  {
    // Tracing is started for this test only and stopped in finally, so it does not stay on for
    // later tests.
    Tracer tracer = Tracer.instance();
    tracer.start();
    try
    {
      assertEquals(200, get("/system/health?ops=trace").statusCode());
      // The trace is found by a root span attribute that ends in this test's own path and query.
      // Attributes with a null value are skipped.
      Trace trace = tracer.slowTraces().all().stream()
              .filter(t -> t.rootSpan().attributes().stream().anyMatch(a -> a.value() != null && a.value().endsWith("/system/health?ops=trace")))
              .findAny().orElseThrow();
      assertEquals("HTTP/1.1 GET", trace.rootSpan().name());
      // Looking the trace up by its id must return the same trace as the listing.
      assertEquals(trace, tracer.slowTraces().find(trace.id()).orElseThrow());
    }
    finally
    {
      tracer.stop();
    }
  }

  @Test
  void jobsRunOnTheirSchedule() throws Exception
  {
    MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
    // The latch waits for three periodic runs, but the MBean check below asks for at least two
    // executions.
    CountDownLatch periodicalRuns = new CountDownLatch(3);
    IJob periodical = IJob.create("ops periodical job").run(periodicalRuns::countDown).toJob();
    CountDownLatch dailyRuns = new CountDownLatch(1);
    IJob daily = IJob.create("ops daily job").run(dailyRuns::countDown).toJob();
    // The daily time is one hour ahead, so the job does not fire on its own during the test.
    // Example: at 10:15:30 the time becomes 11:15:30, the expression is "15 11 * * *", and the
    // next run is 59.5 minutes away, within the one-hour bound checked below.
    LocalTime time = LocalTime.now().plusHours(1);
    try
    {
      periodical.schedule().withDelay(Duration.ofMillis(200)).between().starts();
      daily.schedule().daily(time);
      assertTrue(periodicalRuns.await(10, TimeUnit.SECONDS));
      assertTrue(number(jmx, "ivy Engine:type=Periodical Job,name=ops periodical job", "executions") >= 2);

      ObjectName dailyBean = new ObjectName("ivy Engine:type=Cron Job,name=ops daily job");
      // The cron MBean shows only minute and hour of the daily time as a five-field expression;
      // the seconds are dropped.
      assertEquals(time.getMinute() + " " + time.getHour() + " * * *", jmx.getAttribute(dailyBean, "expression"));
      long untilNext = IJobManager.instance().scheduleInfoFor(daily).getNextExecutionTime().getTime() - System.currentTimeMillis();
      assertTrue(untilNext > 0 && untilNext <= TimeUnit.HOURS.toMillis(1), "next run in " + untilNext + " ms");
      jmx.invoke(dailyBean, "schedule", null, null); // the MBean operation runs it now
      assertTrue(dailyRuns.await(10, TimeUnit.SECONDS));
    }
    finally
    {
      // Both jobs are cancelled in finally, so they stop running on the shared engine.
      periodical.cancel();
      daily.cancel();
    }
  }

  @Test
  void engineCleanupRemovesUsersRolesWorkflowAndCachedData(@TempDir Path tmp) throws Exception
  {
    // Deploys hello into this test's temp directory. The start below leaves the single task Check
    // that the cleanup must remove.
    TestProjects.deploy("hello", tmp);
    assertEquals(302, get("/hello/pro/hello/19A0B0C0D0E0F001/start.ivp").statusCode()); // leaves the user task "Check"
    ISecurityContext context = ISecurityContextRepository.instance().getDefault();
    IWorkflowContext workflow = IWorkflowContext.of(context);
    IDataCache cache = Sudo.get(() -> IDataCacheManager.instance()
            .getDataCache(IApplicationRepository.of(context).findByName("hello").orElseThrow()));
    // Creates a user, a role and a cache entry, and confirms that each exists together with the
    // one Check task. The checks after the cleanup then show removal, not data that was never
    // there.
    Sudo.run(() -> {
      context.users().create("opsUser");
      context.roles().create("OpsRole");
      cache.setEntry("ops", "entry", "value");
      assertNotNull(context.users().find("opsUser"));
      assertNotNull(context.roles().find("OpsRole"));
      assertEquals("value", cache.getEntry("ops", "entry").getValue());
      assertEquals(1L, workflow.getTaskQueryExecutor().getCount(TaskQuery.create().where().name().isEqual("Check")));
    });

    // The cleanup runs inside Sudo and within the default security context. The four names select
    // which cleanups run. The callable returns null only because callInContext expects a value.
    Sudo.call(() -> new SecurityContextContext(context).callInContext(() -> {
      EngineCleanup.clean(List.of("user-role", "workflow", "session-token-store", "data-cache"));
      return null;
    }));

    // The built-in Developer user and Everybody role survive while the created ones are gone. All
    // tasks and cases are gone, not only those of hello.
    Sudo.run(() -> {
      assertNull(context.users().find("opsUser"));
      assertNotNull(context.users().find("Developer"));
      assertNull(context.roles().find("OpsRole"));
      assertNotNull(context.roles().find("Everybody"));
      assertEquals(0L, workflow.getTaskQueryExecutor().getCount(TaskQuery.create()));
      assertEquals(0L, workflow.getCaseQueryExecutor().getCount(CaseQuery.create()));
      assertNull(cache.getEntry("ops", "entry"));
    });
    // the process starts load again: a new case with the user task
    assertEquals(302, get("/hello/pro/hello/19A0B0C0D0E0F001/start.ivp").statusCode());
    // Exactly one Check task again shows that the process starts with a new case after the
    // workflow cleanup.
    assertEquals(1L, Sudo.get(() -> workflow.getTaskQueryExecutor().getCount(TaskQuery.create().where().name().isEqual("Check"))));
  }

  /**
   * Reads a numeric MBean attribute of any Number type as a long; an attribute that is not a
   * Number fails with ClassCastException.
   */
  private static long number(MBeanServerConnection jmx, String name, String attribute) throws Exception
  {
    return ((Number) jmx.getAttribute(new ObjectName(name), attribute)).longValue();
  }

  private static HttpResponse<String> get(String path) throws Exception
  {
    URI uri = URI.create(EngineUriResolver.instance().local() + path);
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
  }

}
