// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

import java.io.Serializable;

/** A paint for the background of a component, sent to the client as value. */
public abstract class ComponentPaint implements Serializable
{
  private static final long serialVersionUID = 1L;
}
