// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

import com.solvozo.base.shared.ErrorObject;

/** A component that shows an input error. */
public interface IErrorVisualizer
{
  /** the error shown now, or null */
  ErrorObject getVisualizedError();
}
