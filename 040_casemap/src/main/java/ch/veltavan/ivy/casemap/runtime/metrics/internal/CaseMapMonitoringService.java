/*
 * Computes task metrics for each process of one case map from the system database.
 * getProcessesMetricsById first builds a ProcessMetrics for each process that has a
 * process-started event for the map, carrying the average business runtime where one exists. It
 * then runs three count queries for each process: open, non-expired tasks whose expiry lies after
 * the at-risk timestamp (on time) or at or before it (on risk), and open expired tasks (overdue).
 * The at-risk timestamp is the business-calendar time reached after half the average runtime. All
 * queries share the joins from createCommonQuery and bind their parameters by position.
 */
package ch.veltavan.ivy.casemap.runtime.metrics.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.CaseMapEventKind;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.TaskState;

import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Service Bean to fetch the metrics
 */
@SuppressWarnings({"MagicNumber", "NonConstantFieldKeys"})
@Singleton
public class CaseMapMonitoringService
{
  // 57600 seconds, that is 16 hours, used when a process has no positive average runtime.
  private static final int DEFAULT_BUSINESS_TIME_IF_NO_AVG_AVAILABLE_IN_SECONDS = 57600;

  @Inject
  IWorkflowManager manager;
  @Inject
  ISystemDatabasePersistencyService persistencyService;
  @Inject
  Provider<IApplication> application;
  @Inject
  Provider<IWorkflowContext> workflowContext;

  /**
   * @param mapId the id of the case map
   * @return get the list of {@link ProcessMetrics} for the given case map
   */
  public List<ProcessMetrics> getProcessesMetricsById(UUID mapId)
  {
    // The list is built first, so processes without an average still get counts.
    List<ProcessMetrics> processMetricsList = createAvgBusinessRuntime(mapId);
    for (ProcessMetrics processMetrics : processMetricsList)
    {
      // One boundary serves both running counts, so on-time and on-risk split the same set of
      // open, non-expired tasks.
      Timestamp onRiskTimeStamp = getBusinessTimeInAsTimestamp(processMetrics.getAvgBusinessRuntime());
      long onTime = getRunningCount(mapId, processMetrics.getProcessId(), onRiskTimeStamp, false);
      long onRisk = getRunningCount(mapId, processMetrics.getProcessId(), onRiskTimeStamp, true);
      long overdue = getOverdueCount(mapId, processMetrics.getProcessId());
      processMetrics.setOnTime(onTime);
      processMetrics.setOnRisk(onRisk);
      processMetrics.setOverdue(overdue);
      // Instant.toString gives an ISO-8601 UTC string ending in Z.
      processMetrics.setOnRiskDate(timestampToISO8601(onRiskTimeStamp));
    }
    return processMetricsList;
  }

  private long getOverdueCount(UUID mapId, String processId)
  {    
    // Positions match createPreparedStatementForOverdue: process id, event kind, map UUID as text,
    // excluded task state, and IsExpired flag 1.
    return persistencyService.execute(createPreparedStatementForOverdue(), (stmt) -> {
      stmt.setString(1, processId);
      stmt.setInt(2, CaseMapEventKind.PROCESS_STARTED.intValue());
      stmt.setString(3, mapId.toString());
      stmt.setInt(4, TaskState.DONE.intValue());
      stmt.setInt(5, 1);
      try (ResultSet result = stmt.executeQuery())
      {
        if (result.next())
        {
          return result.getLong(1);
        }
        // COUNT without GROUP BY returns one row, so -1 only marks a result with no rows.
        return -1L;
      }
    });
  }

  private long getRunningCount(UUID mapId, String processId, Timestamp onRiskTimeStamp, boolean before)
  {
    return persistencyService.execute(createPreparedStatementForOnTimeCount(before), (stmt) -> {
      stmt.setString(1, processId);
      stmt.setInt(2, CaseMapEventKind.PROCESS_STARTED.intValue());
      stmt.setString(3, mapId.toString());
      stmt.setInt(4, TaskState.DONE.intValue());
      // IsExpired 0 selects non-expired tasks, and position 6 is the expiry boundary that
      // createPreparedStatementForOnTimeCount appends.
      stmt.setInt(5, 0);
      stmt.setTimestamp(6, onRiskTimeStamp);
      try (ResultSet result = stmt.executeQuery())
      {
        if (result.next())
        {
          return result.getLong(1);
        }
        return -1L;
      }
    });
  }
  
  private Timestamp getBusinessTimeInAsTimestamp(long seconds)
  {
    // Example: an average of 0 becomes 57600, so 28800 seconds of business time are used below.
    if (seconds <= 0)
    {
      seconds = DEFAULT_BUSINESS_TIME_IF_NO_AVG_AVAILABLE_IN_SECONDS;
    }
    // Half the runtime goes to the calendar as a business duration, e.g. an average of 7200 gives
    // 3600 seconds. The returned number is treated as epoch seconds and scaled to milliseconds.
    long inSeconds = (getBusinessCalendar().getBusinessTimeIn(new BusinessDuration(seconds / 2))).toNumber();
    return new Timestamp(inSeconds * 1000);
  }

  private IBusinessCalendar getBusinessCalendar()
  {
    // The calendar is read through the internal application interface, so the provided application
    // must implement it.
    return ((IApplicationInternal) application.get()).getBusinessCalendar();
  }
  
  private List<ProcessMetrics> createAvgBusinessRuntime(UUID mapId)
  {
    // First query: every distinct process with a started event for this map.
    ArrayList<String> allProcessIds = new ArrayList<>();
    persistencyService.execute(createPreparedStatementForAllProcesses(), (stmt) -> {
      stmt.setInt(1, CaseMapEventKind.PROCESS_STARTED.intValue());
      stmt.setString(2, mapId.toString());
      try(ResultSet result = stmt.executeQuery())
      {
        while (result.next())
        {
          allProcessIds.add(result.getString("Process"));
        }
      }
      return allProcessIds;
    });
    
    ArrayList<ProcessMetrics> processMetricsList = new ArrayList<>();
    // Second query: averages only tasks with BusinessRuntime above 0, so processes whose tasks all
    // have zero runtime are missing here.
    persistencyService.execute(createPreparedStatementForAvgBusinessRuntime(), (stmt) -> {
      stmt.setInt(1, CaseMapEventKind.PROCESS_STARTED.intValue());
      stmt.setString(2, mapId.toString());
      try(ResultSet result = stmt.executeQuery())
      {
        while (result.next())
        {
          String processId = result.getString("Process");
          // Removing the averaged ids leaves only processes without an average. GROUP BY keeps the
          // ids unique, so one remove is enough.
          allProcessIds.remove(processId);
          ProcessMetrics processMetrics = new ProcessMetrics(processId);
          processMetrics.setAvgBusinessRuntime(result.getLong(2));
          processMetricsList.add(processMetrics);
        }
      }
      return processMetricsList;
    });
    
    // These get an average of 0, which later selects the default runtime.
    for (String missingProcessId : allProcessIds)
    {
      processMetricsList.add(new ProcessMetrics(missingProcessId));
    }
    return processMetricsList;
  }

  private String createPreparedStatementForAvgBusinessRuntime()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT Process, AVG(IWA_Task.BusinessRuntime)").append("\n");
    createCommonQuery(sb);
    sb.append("WHERE (IWA_CaseMapEvent.Kind = ? AND IWA_CaseMapBusinessCase.CaseMapUUID = ? AND IWA_Task.");
    persistencyService.getSqlQuoter().quoteIdentifier("BusinessRuntime", sb);
    sb.append(" > 0) GROUP BY Process").append("\n");
    return sb.toString();
  }
  
  private String createPreparedStatementForAllProcesses()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT Process ").append("\n");
    createCommonQuery(sb);
    sb.append("WHERE (IWA_CaseMapEvent.KIND = ? AND IWA_CaseMapBusinessCase.CaseMapUUID = ?) GROUP BY Process").append("\n");
    return sb.toString();
  }

  private String createPreparedStatementForOnTimeCount(boolean before)
  {
    // before=true counts on-risk tasks (expiry at or before the boundary), and false counts
    // on-time tasks.
    String timestampComperator = before ? "<=" : ">";
    String query = createPreparedStatementForOverdue();
    // Built on the overdue query, so parameters 1 to 5 are shared and the timestamp becomes
    // parameter 6.
    return query + " AND ExpiryTimestamp "+ timestampComperator +" ? ";
  }

  private String createPreparedStatementForOverdue()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT COUNT(TaskId)").append("\n");
    createCommonQuery(sb);
    sb.append("WHERE IWA_CaseMapEvent.Process = ? AND IWA_CaseMapEvent.Kind = ? AND IWA_CaseMapBusinessCase.CaseMapUUID= ? AND IWA_Task.");
    persistencyService.getSqlQuoter().quoteIdentifier("State", sb);
    sb.append(" <> ? AND IWA_Task.IsExpired = ?");
    return sb.toString();
  }

  private void createCommonQuery(StringBuilder sb)
  {
    sb.append("FROM IWA_Task").append("\n");
    // Links tasks to case map events through the case id, then events to the map's business cases
    // through the business case id.
    sb.append("INNER JOIN IWA_CaseMapEvent ON IWA_Task.CaseId = IWA_CaseMapEvent.ProcessCaseId").append("\n");
    sb.append("INNER JOIN IWA_CaseMapBusinessCase ON IWA_CaseMapEvent.BusinessCaseId = IWA_CaseMapBusinessCase.BusinessCaseId").append("\n");
  }

  private static String timestampToISO8601(Timestamp timestamp)
  {
    return Instant.ofEpochMilli(timestamp.getTime()).toString();
  }
}
