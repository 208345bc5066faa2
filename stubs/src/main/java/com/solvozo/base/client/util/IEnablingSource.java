// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.util;

/** A component whose state enables targets (e.g. a text field that enables a button while it is not empty). */
public interface IEnablingSource
{
  boolean isEnabling();

  void addTarget(IEnablingTarget target);

  void removeTarget(IEnablingTarget target);
}
