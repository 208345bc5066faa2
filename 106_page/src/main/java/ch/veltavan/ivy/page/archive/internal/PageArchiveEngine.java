/*
 * Records what a user saw and submitted for tasks of one process model version, by intercepting
 * page requests and form submits. A page request qualifies when its task is CREATED or RESUMED and
 * the addressed page element has archiving enabled. It then registers a PageContentArchive under
 * the task and process element id, and the page engine gets a response built from that archive.
 * The later submit removes the same archive, attaches the form parameters and stores it. A submit
 * with no registered archive saves the serialized form data on the page element instead, and both
 * request kinds are then forwarded to the page or BPM engine.
 */
package ch.veltavan.ivy.page.archive.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.enginemanagerbase.AbstractProcessModelVersionService;
import ch.veltavan.ivy.htmldialog.request.IPageResponse;
import ch.veltavan.ivy.htmldialog.request.IProcessPageRequest;
import ch.veltavan.ivy.htmldialog.request.PageResponseFactory;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.page.archive.IPageArchiveEngine;
import ch.veltavan.ivy.page.engine.IPageEngine;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.ITaskRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.ivy.workflow.IPageElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.NotImplementedException;
import org.eclipse.core.runtime.IProgressMonitor;

public class PageArchiveEngine extends AbstractProcessModelVersionService implements IPageArchiveEngine
{
  private static final Logger LOGGER = Logger.getClassLogger(PageArchiveEngine.class);

  private final String id;
  private final PageArchiveEngineManager manager;
  private final IPageEngine pageEngine;
  private final IBpmEngine bpmEngine;
  /**
   * Holds pages that were rendered but not yet submitted, keyed by task and then by process
   * element id. An entry leaves when its submit is stored, or when cleanup finds its task no
   * longer CREATED or RESUMED.
   */
  private final ConcurrentMap<ITask, ConcurrentMap<String, PageContentArchive>> pagesPerTasks = new ConcurrentHashMap<ITask, ConcurrentMap<String, PageContentArchive>>();
  private final Object pagesPerTasksLock = new Object();
  private final IMacroExpander macroExpander;

  PageArchiveEngine(PageArchiveEngineManager _pageArchiveEngineManager, IPageEngine _pageEngine, IBpmEngine _bpmEngine, IMacroExpander _macroExpander, IProcessModelVersion processModelVersion)
          throws PersistencyException
  {
    super(processModelVersion);
    manager = _pageArchiveEngineManager;
    pageEngine = _pageEngine;
    bpmEngine = _bpmEngine;
    macroExpander = _macroExpander;
    id = "PageArchiveEngine/" + processModelVersion.getApplication().getName() + "/" + processModelVersion.getVersionName();
  }

  @Override
  public void doStart(IProgressMonitor monitor) throws ServiceException
  {
  }

  @Override
  public void doStop(IProgressMonitor monitor) throws ServiceException
  {
  }

  @Override
  public void processProcessPageRequest(IProcessPageRequest request, IPageResponse response) throws PersistencyException, RequestException, ServiceException
  {
    PageContentArchive pageArchive = null;

    //check if page content archive is necessary
    ITask task = request.getTask();
    // Requests for tasks in any other state, or with no task, go to the page engine with the
    // original response.
    if (task!=null && (task.getState()==TaskState.RESUMED || task.getState()==TaskState.CREATED))
    {
      String pid = getProcessElementId(request);
      if (pid!=null)
      {
        IPageElement pageElement = findPageElement(request,pid);
        if (pageElement!=null && pageElement.isPageArchiveEnabled())
        {
          // The archive name is the page element name with its macros expanded against the current
          // request and response.
          String pageArchiveName = expandMakro(pageElement.getName(), request, response);
          pageArchive = new PageContentArchive(task, pageElement, request.getRequestPath(), pageArchiveName);
          addPageContentArchive(task, pid, pageArchive);
          // The archive is given the original servlet response, and the page engine then writes to
          // the response the archive returns.
          HttpServletResponse httpServletResponse = pageArchive.getHttpServletResponse(response.getHttpServletResponse()); 
          response = PageResponseFactory.createHttpPageResponse(httpServletResponse);
        }  
      }
    }
    
    //send request through the page engine 
    pageEngine.handleRequest(request, response);
  }

  @Override
  public void processProcessRequest(IProcessRequest request, IResponse response) throws RequestException, PersistencyException, ServiceException, IOException
  {
    if (request.getTask()!=null &&
          (TaskState.RESUMED.equals(request.getTask().getState())|| TaskState.CREATED.equals(request.getTask().getState())))
    {
      //check if the given pid archives content      
      String pid = getProcessElementId(request);
      if (pid!=null)
      {
        IPageElement pageElement = findPageElement(request,pid);
        if (pageElement!=null && pageElement.isPageArchiveEnabled())
        {
          //store all form data archive
          storePageContentArchive(request, pid, pageElement);
        }
      }
    }    
    //send request through the bpm engine
    bpmEngine.handleRequest(request, response);
  }

  /**
   * Removing the archive means each rendered page is stored at most once. A second submit for the
   * same task and page finds nothing and takes the fallback below.
   */
  private void storePageContentArchive(ITaskRequest request, Object pid, IPageElement pageElement) throws PersistencyException, IOException
  {
    ConcurrentMap<String, PageContentArchive> pages = pagesPerTasks.get(request.getTask());
    PageContentArchive pageArchive = null;
    if (pages!=null)
    {
      pageArchive = pages.remove(pid);
      if (pageArchive!=null)
      {
        pageArchive.setFormData(request.getParameters());
        pageArchive.store();        
      }
    }
    
    //if the page archive is enabled but the page archive data was not created on page rendering
    //the form data will be stored into workflow types
    if (pageArchive==null)
    {
      // formData2String throws IOException for any parameter value that is neither a String nor a
      // String[].
      pageElement.setLastSubmittedPageArchiveFormData(request.getTask(),FormDataConverterUtil.formData2String(request.getParameters()));
    }
  }  

  /**
   * pagesPerTasksLock makes the get-or-create of a task's map atomic, so two concurrent page
   * requests for one task share a single map. The put itself relies on ConcurrentHashMap, and a
   * later page for the same task and pid replaces the earlier archive.
   */
  void addPageContentArchive(ITask task, String pid, PageContentArchive pageArchive)
  {
    ConcurrentMap<String, PageContentArchive> pages;
    synchronized (pagesPerTasksLock)
    {
      pages = pagesPerTasks.get(task);
      if (pages==null)
      {
        pages = new ConcurrentHashMap<String, PageContentArchive>();
        pagesPerTasks.put(task, pages); 
      }        
    }
    pages.put(pid, pageArchive);
  }

  /**
   * Expands a macro
   * @param template
   * @param request
   * @param response
   * @return String
   */
  String expandMakro(String template, IRequest request, IResponse response)
  {
    // Without a manager, the template is returned unexpanded.
    if (manager==null)
    {
      return template;
    }
    String expanded;
    // Request and response are pushed onto MetaData for the expander and popped in reverse order
    // by the finally blocks, also when expansion throws.
    MetaData.pushRequest(request);
    try
    {
      MetaData.pushResponse(response);
      try
      {
        expanded = macroExpander.expandMacros(template, request, response, false);
      }
      catch (MacroException ex)
      {
        // A macro error does not fail the request: the archive name becomes this message, and the
        // error is logged.
        expanded = "Error while expanding: " + template;
        LOGGER.error(expanded,ex);
      }
      finally
      {
        MetaData.popResponse();
      }      
    }
    finally
    {
      MetaData.popRequest();    
    }    
    return expanded;
  }
  
  /**
   * May return null when no page element matches the id; both callers then skip archiving.
   */
  IPageElement findPageElement(IProcessModelVersionRequest request, String pid) throws PersistencyException
  {
    IWorkflowProcessModelVersion wfProcessModelVersion = WorkflowNavigationUtil.getWorkflowProcessModelVersion(request.getProcessModelVersion());
    IPageElement pageElement = wfProcessModelVersion.findPageElement(pid);  
    return pageElement;
  }
  
  /**
   * Page requests carry the id in the reserved PID parameter. For submits, the id is the path
   * segment between the first and second slash: pm/1234/x.ivp gives 1234, and a path with fewer
   * than two slashes gives null.
   */
  String getProcessElementId(IRequest request)
  {
    if (request instanceof IProcessPageRequest)
    {
      return request.getFirstParameterXssAware(ReservedRequestParameter.PID.getParameter());
    }
    else if (request instanceof IProcessRequest)
    {
      String pid = request.getRequestPath();
      int index1 = pid.indexOf("/");
      if (index1>=0)
      {
        index1 = index1+1;
        int index2 = pid.indexOf("/", index1);
        if (index2>=0)
        {
          return pid.substring(index1, index2);
        }
      }
    } 
    return null;
  }

  /**
   * Removing from a ConcurrentHashMap while iterating its key set does not throw
   * ConcurrentModificationException. If reading a task's state fails, the error is logged and that
   * task's archives are kept.
   */
  void cleanupUnusedArchivedPages()
  {
    synchronized (pagesPerTasksLock)
    {
      Set<ITask> keySet = pagesPerTasks.keySet();
      for (ITask task : keySet)
      {
        try
        {
          if (!task.getState().equals(TaskState.RESUMED) && !task.getState().equals(TaskState.CREATED))
          {
            pagesPerTasks.remove(task);          
          }          
        }
        catch (PersistencyException ex)
        {
          LOGGER.error("PersistencyException while cleanup pages per tasks: ", ex);
        }
      }  
    }    
  }
  
  public String getDescription()
  {
    return "Page Archive Engine";
  }

  public String getId()
  {
    return id;
  }
  
  @Override
  public void serviceStateChanging(ServiceState currentState, ServiceState newState) throws ServiceException
  {
    if (manager!=null)
    {
      manager.changeServiceState(this, currentState, newState);    
    }
  }  

  @Override
  public void handleRequest(IRequest request, IResponse response) throws RequestException
  {
    // Only processProcessPageRequest and processProcessRequest handle requests here; this generic
    // entry always throws.
    throw new NotImplementedException("This method is not implemented");
  }
  
  /**
   * Returns the live map rather than a copy, so changes made through it affect the engine.
   */
  ConcurrentMap<ITask, ConcurrentMap<String, PageContentArchive>> getPagesPerTasks()
  {
    return pagesPerTasks;
  }
    
}
