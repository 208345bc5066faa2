// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.datatype;

import com.solvozo.base.application.ULCProxy;

/** Decides on the client how input errors of components are shown. */
public abstract class ULCAbstractErrorManager extends ULCProxy
{
  private static final long serialVersionUID = 1L;
}
