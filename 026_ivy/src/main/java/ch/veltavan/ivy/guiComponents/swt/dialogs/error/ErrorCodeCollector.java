/*
 * Gathers the custom error codes that a project's processes raise at ErrorEnd elements or catch at
 * ErrorCatcherEvent elements, and records where each one is used. All the work happens in the
 * private constructor, which getAllErrorCodes calls before returning only the filled map.
 * Processes are handled on a parallel stream, so the one shared map is a ConcurrentHashMap and new
 * entries go in through putIfAbsent. Empty, invalid, wildcard, unspecified and system codes are
 * left out, and the filter decides whether the parent parts of a code are listed as well.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.error;

import ch.veltavan.ivy.guiComponents.swt.dialogs.BaseCollector;
import ch.veltavan.ivy.guiComponents.swt.dialogs.CollectedUsageInfo;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.model.element.event.ErrorCatcherEvent;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ErrorCodeCollector extends BaseCollector
{
  /**
   * Filled once, when the class loads, with the parts before the first wildcard of every qualified
   * error code. addParts excludes these codes, and the content provider shows them as the system
   * section.
   */
  static final List<ErrorCode> IVY_ERROR_CODES = new ArrayList<>();
  
  static
  {
    for (ErrorCode errorCode : ErrorCode.QUALIFIED_ERROR_CODES)
    {
      IVY_ERROR_CODES.addAll(errorCode.getPartsBeforeFirstWildcard());
    }
  }
  
  /**
   * Keyed by code, and each value gathers every project and process name pair that used that code.
   * It is package-visible and written concurrently by the parallel scan.
   */
  final ConcurrentHashMap<EventCode<?>,CollectedUsageInfo> collectedErrorCodes;
  private final ErrorCodeSearchDialog.ErrorCodeSearchFilter filter;

  private static final Logger LOGGER = Logger.getClassLogger(ErrorCodeContentProvider.class);
  
  public static Map<EventCode<?>,CollectedUsageInfo> getAllErrorCodes(ErrorCodeSearchDialog.ErrorCodeSearchFilter filter, IIvyProject ivyProject)
  {
    // The map is complete when it is returned, because forEach on the parallel stream in the
    // constructor waits until every process is done.
    return new ErrorCodeCollector(filter, ivyProject).collectedErrorCodes;
  }
  
  private ErrorCodeCollector(ErrorCodeSearchDialog.ErrorCodeSearchFilter filter, IIvyProject ivyProject)
  {
    this.collectedErrorCodes = new ConcurrentHashMap<>();
    this.filter = filter;
    
    // A null project gives an empty map rather than an error.
    if (ivyProject != null)
    {
      getAllProcesses(ivyProject)
              .parallelStream()
              .forEach(this::collectAsSystem);
    }
  }

  @Override
  protected Void collect(IProcess process)
  {
    String projectName = process.getResource().getProject().getName();
    String processName =  formatProcessName(process);
    
    List<ErrorEnd> errorEvents = process.getModel().search().type(ErrorEnd.class).findDeep();
    for (ErrorEnd errorEvent : errorEvents)
    {
      ErrorCode errorCode = errorEvent.getErrorDefinition().getErrorCode();
      addParts(errorCode, projectName, processName);
    }
    List<ErrorCatcherEvent> errorCatchers = process.getModel().search().type(ErrorCatcherEvent.class).findDeep();
    for (ErrorCatcherEvent errorCatcher : errorCatchers)
    {
      ErrorCode errorCode = errorCatcher.getErrorCode();
      addParts(errorCode, projectName, processName);
    }
    return null;
  }
  
  private void addParts(ErrorCode errorCode, String projectName, String processName)
  {
    // Rejects codes the dialog should not offer: empty, invalid or wildcard codes, the unspecified
    // code, and any code already in the system list.
    if (errorCode.isEmpty() || !errorCode.isValid()
        || errorCode.hasWildcards()
        || ErrorCode.UNSPECIFIED.equals(errorCode)
        || IVY_ERROR_CODES.contains(errorCode))
    {
      return;
    }
    
    // With the hierarchy option, each part from getPartsBeforeFirstWildcard gets its own usage, so
    // a parent part collects one usage per code below it. Without the option, only the full code
    // is recorded.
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
    CollectedUsageInfo info = getOrCreateInfo(errorCode);
    info.newUsage(projName, procName);
  }
  
  /**
   * putIfAbsent makes get-or-create atomic. When two threads race on the same code, both get the
   * one stored instance and the unused new object is dropped, so no usage is lost.
   */
  private CollectedUsageInfo getOrCreateInfo(ErrorCode errorCode)
  {
    CollectedUsageInfo info = new CollectedUsageInfo();
    CollectedUsageInfo existingInfo = collectedErrorCodes.putIfAbsent(errorCode, info);
    if (existingInfo != null)
    {
      return existingInfo;
    }
    return info;
  }
  
  /**
   * If the processes cannot be read, the error is logged and an empty set comes back, so the
   * dialog still opens, just without custom codes.
   */
  private static Set<IProcess> getAllProcesses(IIvyProject ivyProject)
  {
    try
    {
       return ivyProject.getProjectProcessManager().getAllProcesses(null);
    }
    catch(ResourceDataModelException ex)
    {
      LOGGER.error("Could not get process manager of project", ex);
      return Collections.emptySet();
    }
  }
  
}
