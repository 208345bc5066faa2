// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

/** A reference to a proxy or an object that is no longer valid was used. */
public class StaleReferenceException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public StaleReferenceException(String message)
  {
    super(message);
  }

  public StaleReferenceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
