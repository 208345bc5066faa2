// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** A round trip between client and server starts or ends. */
public class RoundTripEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  public RoundTripEvent(Object source)
  {
    super(source);
  }
}
