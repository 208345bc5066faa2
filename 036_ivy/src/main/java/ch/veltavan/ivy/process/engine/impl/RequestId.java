/*
 * A value type that identifies a request by case, task, request number and call depth. All four
 * parts take part in equality, hashing, ordering and the dotted string form. The fields never
 * change after construction, which lets the hash be cached.
 */
package ch.veltavan.ivy.process.engine.impl;

import ch.veltavan.ivy.process.engine.IRequestId;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RequestId implements Cloneable, IRequestId {

  private final long caseIdentifier;
  private final long taskIdentifier;
  private final int requestIdentifier;
  private final int callDepth;
  /**
   * Lazily cached hash where 0 means not yet computed, so a hash that actually comes out as 0 is
   * rebuilt on every call.
   */
  private int hashCode = 0;
  private static final String SEPARATOR = ".";

  public RequestId(long _caseIdentifier, long _taskIdentifier, int _requestIdentifier, int _requestCallDepth) {
    caseIdentifier = _caseIdentifier;
    taskIdentifier = _taskIdentifier;
    requestIdentifier = _requestIdentifier;
    callDepth = _requestCallDepth;
  }

  @Override
  public String toString() {
    return caseIdentifier + SEPARATOR + taskIdentifier + SEPARATOR + requestIdentifier + SEPARATOR + callDepth;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Only another RequestId can be equal, so other IRequestId implementations compare unequal
    // even when their values match.
    if (o instanceof RequestId id) {
      if (id.caseIdentifier == caseIdentifier && id.taskIdentifier == taskIdentifier && id.requestIdentifier == requestIdentifier && id.callDepth == callDepth) {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (hashCode == 0) {
      hashCode = new HashCodeBuilder(17, 37).append(caseIdentifier).append(taskIdentifier).append(requestIdentifier).append(callDepth).toHashCode();
    }
    return hashCode;
  }

  @Override
  public long getCaseId() {
    return caseIdentifier;
  }

  @Override
  public long getTaskId() {
    return taskIdentifier;
  }

  @Override
  public int getCallDepth() {
    return callDepth;
  }

  @Override
  public int compareTo(IRequestId o) {
    RequestId other = (RequestId) o;
    if (caseIdentifier > other.caseIdentifier) {
      return 1;
    }
    if (caseIdentifier < other.caseIdentifier) {
      return -1;
    }
    if (taskIdentifier > other.taskIdentifier) {
      return 1;
    }
    if (taskIdentifier < other.taskIdentifier) {
      return -1;
    }
    if (requestIdentifier > other.requestIdentifier) {
      return 1;
    }
    if (requestIdentifier < other.requestIdentifier) {
      return -1;
    }
    if (callDepth > other.callDepth) {
      return 1;
    }
    if (callDepth < other.callDepth) {
      return -1;
    }
    return 0;
  }
}
