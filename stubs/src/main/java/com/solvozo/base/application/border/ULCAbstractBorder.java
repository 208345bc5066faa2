// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.border;

import java.io.Serializable;

/** A border of a component; borders are values that are sent to the client with the component. */
public abstract class ULCAbstractBorder implements Serializable
{
  private static final long serialVersionUID = 1L;
}
