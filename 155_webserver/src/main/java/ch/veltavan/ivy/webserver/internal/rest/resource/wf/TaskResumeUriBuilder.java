/*
 * Builds the URI that resumes a given task by extending ProcessUriBuilder's base with the task's
 * path and id; resumeTask must be called before toUri, or task is still null there.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import ch.veltavan.ivy.workflow.ITask;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

class TaskResumeUriBuilder extends ProcessUriBuilder
{
  private ITask task;
  
  TaskResumeUriBuilder(UriInfo uriInfo)
  {
    super(uriInfo);
  }
  
  TaskResumeUriBuilder resumeTask(ITask taskToResume)
  {
    task = taskToResume;
    return this;
  }
  
  URI toUri()
  {
    UriBuilder baseUriBuilder = getProcessBaseUriBuilder();
    baseUriBuilder.path(task.getFullRequestPath());
    // Example: a task with id 42 yields a URI ending in ?taskId=42 after its request path.
    baseUriBuilder.queryParam("taskId", task.getId());
    return baseUriBuilder.build();
  }
}
