/*
 * Selects a start by request path and parses that path into a BpmRequest on each initRequest call,
 * not at construction.
 */
package ch.veltavan.ivy.bpm.engine.client.start.impl;

import ch.veltavan.ivy.bpm.engine.client.internal.BpmRequest;

public class ByPath implements By {

  private final String workflowPath;

  public ByPath(String workflowPath) {
    this.workflowPath = workflowPath;
  }

  @Override
  public BpmRequest initRequest() {
    return BpmRequest.parsePathParams(workflowPath);
  }

}
