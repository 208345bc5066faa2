/*
 * Copies an ITask into a TaskBean for the REST resources. This includes a resume URI from
 * TaskResumeUriBuilder and a nested CaseBean whose documents DocumentToDocumentBeanConverter
 * converts one by one. The same UriInfo is passed down, so every generated link is based on the
 * current request.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.document.IDocument;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.UriInfo;

class TaskToTaskBeanConverter
{
  private ITask task;

  public TaskToTaskBeanConverter(ITask task)
  {
    this.task = task;
  }
  
  TaskBean convert(UriInfo uriInfo)
  {
    TaskBean taskBean = new TaskBean();
    taskBean.setId(task.getId());
    taskBean.setName(task.getName());
    taskBean.setDescription(task.getDescription());
    taskBean.setActivatorName(task.getActivatorName());
    taskBean.setStartTimeStamp(task.getStartTimestamp());
    taskBean.setExpiryTimeStamp(task.getExpiryTimestamp());
    // Priority and state are flattened to their int values, so clients see numbers rather than the
    // objects.
    taskBean.setPriority(task.getPriority().intValue());
    taskBean.setState(task.getState().intValue());
    
    URI startRequestPath = new TaskResumeUriBuilder(uriInfo).resumeTask(task).toUri();
    taskBean.setFullRequestPath(startRequestPath);
    
    taskBean.setOffline(task.isOfflineTask());
        
    taskBean.setCase(convertCase(uriInfo));
    return taskBean;
  }
  
  private CaseBean convertCase(UriInfo uriInfo)
  {
    // The case is dereferenced without a null check, so the task must belong to a case.
    ICase caze = task.getCase();
    CaseBean caseBean = new CaseBean();
    caseBean.setId(caze.getId());
    caseBean.setName(caze.getName());
    caseBean.setDescription(caze.getDescription());
    
    caseBean.setDocuments(generateDocuments(uriInfo));
    return caseBean;
  }

  private List<DocumentBean> generateDocuments(UriInfo uriInfo)
  {
    ICase caze = task.getCase();
    List<DocumentBean> documents = new ArrayList<>();
    // Documents keep the order returned by getAll; an empty document set gives an empty list, not
    // null.
    for (IDocument document : caze.documents().getAll())
    {
      DocumentBean documentBean = new DocumentToDocumentBeanConverter(document, caze).convert(uriInfo);
      documents.add(documentBean);
    }
    return documents;
  }
}
