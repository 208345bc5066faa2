/*
 * Gathers the error codes that process models throw or catch and records where each one is used.
 * getAllErrorCodes builds a collector whose constructor streams every process of the project in
 * parallel through collectAsSystem into collect. collect searches each model deep for error ends
 * and error catchers and hands each code to addParts, which filters it and records usages through
 * add into a concurrent map keyed by code. The collector's map is returned directly, with one
 * entry per distinct code that was kept.
 */
package ch.veltavan.ivy.process.config.collector.error;

import ch.veltavan.ivy.process.config.collector.BaseCollector;
import ch.veltavan.ivy.process.config.collector.CollectedUsageInfo;
import ch.veltavan.ivy.process.model.element.event.ErrorCatcherEvent;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class ErrorCodeCollector extends BaseCollector
{
  /**
   * Filled once in the static block from the parts of every qualified built-in code; addParts
   * skips any code that is found here.
   */
  public static final Set<ErrorCode> IVY_ERROR_CODES = new LinkedHashSet<>();
  private static final Logger LOGGER;

  /**
   * Concurrent because the constructor's parallel stream writes to it from several threads at
   * once.
   */
  final ConcurrentHashMap<EventCode<?>, CollectedUsageInfo> collectedErrorCodes;
  private final ErrorCodeSearchFilter filter;

  static
  {
    for (ErrorCode errorCode : ErrorCode.QUALIFIED_ERROR_CODES)
    {
      IVY_ERROR_CODES.addAll( errorCode.getPartsBeforeFirstWildcard());
    }
    LOGGER = Logger.getLogger(ErrorCodeCollector.class);
  }

  /**
   * Returns the map of a fresh collector; with a null project no process is scanned and the map is
   * empty.
   */
  public static Map<EventCode<?>, CollectedUsageInfo> getAllErrorCodes(ErrorCodeSearchFilter filter, ProjectModel project)
  {
    return new ErrorCodeCollector(filter, project).collectedErrorCodes;
  }

  private ErrorCodeCollector(ErrorCodeSearchFilter filter, ProjectModel project)
  {
    collectedErrorCodes = new ConcurrentHashMap<>();
    this.filter = filter;
    if(project != null)
    {
      getAllProcesses(project).parallel().forEach(this::collectAsSystem);
    }
  }

  @Override
  protected Void collect(IProcess process)
  {
    String projectName = process.project().name();
    var processName = formatProcessName(process);

    var errorEvents = process.getModel().search().type(ErrorEnd.class).findDeep();
    for (ErrorEnd errorEvent : errorEvents)
    {
        ErrorCode errorCode = errorEvent.getErrorDefinition().getErrorCode();
        addParts(errorCode, projectName, processName);

    }
    var errorCatchers = process.getModel().search().type(ErrorCatcherEvent.class).findDeep();
    for (ErrorCatcherEvent errorCatcher : errorCatchers)
    {
      ErrorCode errorCode = errorCatcher.getErrorCode();
      addParts(errorCode, projectName, processName);
    }
    return null;
  }

  /**
   * Drops empty, invalid, wildcard, unspecified and built-in codes before anything is recorded.
   * When the filter asks for the hierarchy, each code returned by getPartsBeforeFirstWildcard gets
   * its own usage; otherwise only the full code does.
   */
  private void addParts(ErrorCode errorCode, String projectName, String processName)
  {
    // check that it is valid!
    if (errorCode.isEmpty() || !errorCode.isValid() || errorCode.hasWildcards() || ErrorCode.UNSPECIFIED.equals(errorCode) ||
        IVY_ERROR_CODES.contains(errorCode))
    {
      return;
    }

    if (filter.showErrorCodeHierarchie)
    {
      for (ErrorCode codepart : errorCode.getPartsBeforeFirstWildcard())
      {
        add(codepart, projectName, processName);
      }
    }
    else
    {
      add(errorCode, projectName, processName);
    }
  }

  public void add(ErrorCode errorCode, String projName, String procName)
  {
    // computeIfAbsent creates at most one info per code even when threads race, so a code that
    // occurs again adds a usage to the existing entry.
    CollectedUsageInfo info = collectedErrorCodes.computeIfAbsent(errorCode, code -> new CollectedUsageInfo());
    info.newUsage(projName, procName);
  }

  private static Stream<IProcess> getAllProcesses(ProjectModel project)
  {
    try
    {
      return IProjectProcessManager.of(project).getAllProcesses().stream();
    }
    catch (ResourceDataModelException ex)
    {
      // The failure is swallowed into an empty stream, so the caller gets an empty map rather than
      // an exception.
      LOGGER.error("Could not get process manager of project", ex);
      return Stream.empty();
    }
  }
}
