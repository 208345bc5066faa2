// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

/** An object that can be called by its id from the other side. */
public interface ICallable
{
  int getId();
}
