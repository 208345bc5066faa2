/*
 * Writes a link to the task details page titled "TaskId: <id>", with an optional task icon and the
 * escaped task name. withElementIcon also prints a separate icon-only link to the task's start
 * process element, placed before the task link.
 */
package ch.veltavan.ivy.webserver.workflow.jsp;

import ch.veltavan.ivy.workflow.ITask;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class TaskLinkBuilder
{
  private ITask task;
  private AnkerTagBuilder ankerTagBuilder;
  private ImageTagBuilder iconTagBuilder;
  private ProcessElementLinkBuilder processElementTagBuilder;
  private boolean iconOnly;

  public TaskLinkBuilder(ITask task)
  {
    this.task = task;
    ankerTagBuilder = Wf.buildAnkerTag()
      .page("taskdetails")
      .addQueryParam("taskId", task.getId())
      .title(getTitle());
  }

  public TaskLinkBuilder withIcon()
  {
    iconTagBuilder = Wf.buildImageTag()
      .icon("task.gif")
      .title(getTitle());
    return this;
  }

  public TaskLinkBuilder withIconOnly()
  {
    withIcon();
    iconOnly = true;
    return this;
  }

  public TaskLinkBuilder withElementIcon()
  {
    // Evaluated right away, so the task's start and its task element are read when this method is
    // called, not when the link is written.
    processElementTagBuilder = Wf.buildProcessElementLink(getStartElementPid()).withIconOnly();
    return this;
  }

  public void writeTo(JspWriter writer) throws IOException
  {
    // Printed before the task anchor opens and as its own closed link, so it sits beside the task
    // link rather than inside it.
    if (processElementTagBuilder != null)
    {
      processElementTagBuilder.writeTo(writer);
    }
    ankerTagBuilder.writeTo(writer);
    if (iconTagBuilder != null)
    {
      iconTagBuilder.writeTo(writer);
    }
    if (!iconOnly)
    {
      writer.print(StringEscapeUtils.escapeHtml4(getNameOrId()));
    }
    ankerTagBuilder.endTag().writeTo(writer);
  }

  /**
   * A null or whitespace name falls back to a bracketed id such as "[TaskId: 7]", which differs
   * from the unbracketed title.
   */
  private String getNameOrId()
  {
    if (StringUtils.isBlank(task.getName()))
    {
      return "[TaskId: " + task.getId() + "]";
    }
    return task.getName();
  }

  private String getStartElementPid()
  {
    return task.getStart().getTaskElement().getProcessElementId();
  }

  private String getTitle()
  {
    return "TaskId: " + task.getId();
  }
}
