/*
 * Builds the REST representation of a task together with its case and that case's documents. Each
 * document is converted by DocumentToDocumentBeanConverter with the same UriInfo, so all document
 * URLs share the current request's base URI. Priority and state are flattened to their int values,
 * and the start link is made absolute.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.acl;

import ch.veltavan.ivy.webserver.internal.mobile.wf.model.CaseBean;
import ch.veltavan.ivy.webserver.internal.mobile.wf.model.DocumentBean;
import ch.veltavan.ivy.webserver.internal.mobile.wf.model.TaskBean;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.document.IDocument;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.UriInfo;

public class TaskToTaskBeanConverter
{
  private final ITask task;

  public TaskToTaskBeanConverter(final ITask task)
  {
    this.task = task;
  }

  public TaskBean convert(UriInfo uriInfo)
  {
    TaskBean taskBean = new TaskBean();
    taskBean.setId(task.getId());
    taskBean.setName(task.getName());
    taskBean.setDescription(task.getDescription());
    taskBean.setActivatorName(task.getActivatorName());
    taskBean.setStartTimeStamp(task.getStartTimestamp());
    taskBean.setExpiryTimeStamp(task.getExpiryTimestamp());
    // Priority and state are sent as plain ints, not as their enum-like objects.
    taskBean.setPriority(task.getPriority().intValue());
    taskBean.setState(task.getState().intValue());
    // An absolute URI lets the client open the task start without knowing the server base.
    taskBean.setFullRequestPath(task.getStartLink().toAbsoluteUri());
    taskBean.setOffline(task.isOfflineTask());
    taskBean.setCase(convertCase(uriInfo));
    return taskBean;
  }

  private CaseBean convertCase(UriInfo uriInfo)
  {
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
    // Each document yields one bean in the order getAll returns them. A case without documents
    // yields an empty list, not null.
    for (IDocument document : caze.documents().getAll())
    {
      DocumentBean documentBean = new DocumentToDocumentBeanConverter(document, caze).convert(uriInfo);
      documents.add(documentBean);
    }
    return documents;
  }

}
