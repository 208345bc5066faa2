/*
 * Builds a request for a page path on behalf of a task, with HTTP enabled.
 */
package ch.veltavan.ivy.bpm.engine.client.start.impl;

import ch.veltavan.ivy.bpm.engine.client.internal.BpmRequest;
import ch.veltavan.ivy.workflow.ITask;

class ByWebPage implements By {

  private final ITask task;
  private final String pageRequest;

  ByWebPage(ITask task, String pageRequest) {
    this.task = task;
    this.pageRequest = pageRequest;
  }

  @Override
  @SuppressWarnings("removal")
  public BpmRequest initRequest() {
    var request = BpmRequest.parsePathParams(pageRequest);
    // Resume is forced off, so the page runs for the task without resuming it.
    request.resume = false;
    request.setTask(task);
    request.http.enable();
    return request;
  }

}
