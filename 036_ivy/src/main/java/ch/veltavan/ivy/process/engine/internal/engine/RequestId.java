/*
 * Identifies one process request by four numbers: case, task, request identifier and call depth,
 * passed in directly or read from an IProcessRequest. Equality, hashing and ordering all use
 * exactly these four parts, so ids can key hash maps or sorted collections, and toString joins
 * them with dots. The hash is built on first use and cached in a field.
 */
package ch.veltavan.ivy.process.engine.internal.engine;

import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.request.IProcessRequest;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RequestId implements Cloneable, IRequestId
{
  private long caseIdentifier;
  private long taskIdentifier;
  private int requestIdentifier;
  private int callDepth;
  /**
   * Cached hash value; 0 means it has not been computed yet.
   */
  private int hashCode = 0;
  private final static String SEPARATOR = ".";

  /**
   * Constructor
   * 
   * @param request the process request whose case, task, identifier and call depth form this request identifier
   */
  public RequestId(IProcessRequest request)
  {
    this(request.getCase().getId(), request.getTask().getId(), request.getIdentifier(), request.getCallDepth());
  }

  /**
   * Constructor.
   * @param _caseIdentifier the case identification part
   * @param _taskIdentifier the task identification part
   * @param _requestIdentifier the request identification part
   * @param _requestCallDepth the call depth part
   */
  public RequestId(long _caseIdentifier, long _taskIdentifier, int _requestIdentifier, int _requestCallDepth)
  {
    caseIdentifier = _caseIdentifier;
    taskIdentifier = _taskIdentifier;
    requestIdentifier = _requestIdentifier;
    callDepth = _requestCallDepth;
  }

  /*
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // The String separator turns the whole sum into concatenation, so case 5, task 12, request 3
    // and depth 0 give 5.12.3.0.
    return caseIdentifier + SEPARATOR + taskIdentifier + SEPARATOR + requestIdentifier + SEPARATOR + callDepth;
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }
    // Also returns false for null, since instanceof is false for null.
    if (!(o instanceof RequestId))
    {
      return false;
    }
    RequestId id = (RequestId) o;
    if (id.caseIdentifier == caseIdentifier && id.taskIdentifier == taskIdentifier && id.requestIdentifier == requestIdentifier && id.callDepth == callDepth)
    {
      return true;
    }
    return false;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    if (this.hashCode == 0)
    {
      // Built from the same four fields that equals compares, so equal ids get equal hashes.
      this.hashCode = new HashCodeBuilder(17, 37).append(this.caseIdentifier).append(
              this.taskIdentifier).append(this.requestIdentifier).append(
              this.callDepth).toHashCode();
    }
    return this.hashCode;
  }

  /**
   * Returns the case identifier part.
   * 
   * @return case identifier part.
   */
  @Override
  public long getCaseId()
  {
    return caseIdentifier;
  }

  @Override
  public long getTaskId()
  {
    return taskIdentifier;
  }

  @Override
  public int getCallDepth()
  {
    return callDepth;
  }

  @Override
  public int compareTo(IRequestId other)
  {
    // Accepts only RequestId instances; the cast throws ClassCastException for any other
    // IRequestId implementation.
    RequestId o = (RequestId) other;
    if (caseIdentifier > o.caseIdentifier)
    {
      return 1;
    }
    else if (caseIdentifier < o.caseIdentifier)
    {
      return -1;
    }
    else if (taskIdentifier > o.taskIdentifier)
    {
      return 1;
    }
    else if (taskIdentifier < o.taskIdentifier)
    {
      return -1;
    }
    else if (requestIdentifier > o.requestIdentifier)
    {
      return 1;
    }
    else if (requestIdentifier < o.requestIdentifier)
    {
      return -1;
    }
    else if (callDepth > o.callDepth)
    {
      return 1;
    }
    else if (callDepth < o.callDepth)
    {
      return -1;
    }
    else
    {
      return 0;
    }
  }
}
