/*
 * Builds a request from a task's own request path and attaches the task to it.
 */
package ch.veltavan.ivy.bpm.engine.client.start.impl;

import ch.veltavan.ivy.bpm.engine.client.internal.BpmRequest;
import ch.veltavan.ivy.workflow.ITask;

class ByTask implements By {

  enum Mode {
    OFFLINE, RESUME
  }

  private final ITask task;
  private final Mode mode;

  ByTask(ITask task, Mode mode) {
    this.task = task;
    this.mode = mode;
  }

  @Override
  @SuppressWarnings("removal")
  public BpmRequest initRequest() {
    var request = BpmRequest.parsePathParams(task.getRequestPath());
    request.setTask(task);
    // Only RESUME sets the resume flag; OFFLINE leaves it as the parsed request holds it.
    if (mode == Mode.RESUME) {
      request.resume = true;
    }
    return request;
  }

}
