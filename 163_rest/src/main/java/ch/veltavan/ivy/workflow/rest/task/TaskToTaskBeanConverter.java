/*
 * Builds a TaskBean from one ITask fixed at construction. The result includes the task's case and
 * that case's documents. Each document is converted by DocumentToDocumentBeanConverter with the
 * request's UriInfo, and toTask may be called more than once on the same instance.
 */
package ch.veltavan.ivy.workflow.rest.task;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.rest.caze.CaseBean;
import ch.veltavan.ivy.workflow.rest.document.DocumentBean;
import ch.veltavan.ivy.workflow.rest.document.DocumentToDocumentBeanConverter;

import java.util.List;

import javax.ws.rs.core.UriInfo;

class TaskToTaskBeanConverter
{
  private final ITask task;

  public TaskToTaskBeanConverter(ITask task)
  {
    this.task = task;
  }

  public TaskBean toTask(UriInfo uriInfo)
  {
    // Each responsible's member name becomes one ResponsibleBean, in the order all() returns them.
    List<ResponsibleBean> responsibles = task.responsibles()
            .all()
            .stream()
            .map(r -> new ResponsibleBean(r.get().getMemberName()))
            .toList();
    // The deprecated activatorName takes the first responsible; with responsibles [a, b] it is a,
    // and with none it is null.
    String activatorName = responsibles.isEmpty() ? null : responsibles.get(0).name();
    return new TaskBean( //
            task.getId(), //
            task.getName(), //
            task.getDescription(), //
            task.getStartTimestamp(), //
            task.getExpiryTimestamp(), //
            task.getPriority().intValue(), //
            task.getState().intValue(), //
            activatorName, //
            responsibles, //
            task.getStartLink().toAbsoluteUri(), //
            task.isOfflineTask(), //
            toCase(uriInfo));
  }

  /**
   * Copies the case's id, name and description, then attaches its converted documents.
   */
  private CaseBean toCase(UriInfo uriInfo)
  {
    ICase caze = task.getCase();
    return new CaseBean( //
            caze.getId(),
            caze.getName(),
            caze.getDescription(),
            toDocuments(uriInfo));
  }

  private List<DocumentBean> toDocuments(UriInfo uriInfo)
  {
    // Reads the case again instead of receiving it from toCase; each document converter gets both
    // the document and this case.
    ICase caze = task.getCase();
    return caze.documents()
            .getAll()
            .stream()
            .map(doc -> new DocumentToDocumentBeanConverter(doc, caze).convert(uriInfo))
            .toList();
  }
}
