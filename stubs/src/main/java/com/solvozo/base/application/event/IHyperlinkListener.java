// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

/** Listener for HyperlinkEvent. */
public interface IHyperlinkListener extends IEventListener
{
  void linkActivated(HyperlinkEvent event);

  void linkError(HyperlinkEvent event);
}
