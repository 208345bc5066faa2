// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** Base of the columns of tables and table trees. */
public abstract class AbstractColumn extends ULCProxy
{
  private static final long serialVersionUID = 1L;
}
