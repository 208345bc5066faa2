// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

/** A component that holds input not yet sent to the server; it sends it when asked to flush. */
public interface IDirtyDataOwner
{
  void flushDirtyData();
}
