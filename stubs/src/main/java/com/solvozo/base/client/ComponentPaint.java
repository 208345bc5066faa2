// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.io.Serializable;

/** A paint for the background of a component, as the client received it. */
public abstract class ComponentPaint implements Serializable
{
  private static final long serialVersionUID = 1L;
}
