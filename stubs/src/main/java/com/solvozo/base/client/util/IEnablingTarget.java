// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.util;

/** Something that enabling sources enable or disable. */
public interface IEnablingTarget
{
  void setEnabled(boolean enabled);
}
