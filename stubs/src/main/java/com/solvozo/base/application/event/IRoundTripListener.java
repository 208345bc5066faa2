// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

/** Listener for RoundTripEvent. */
public interface IRoundTripListener extends IEventListener
{
  void roundTripDidStart(RoundTripEvent event);

  void roundTripWillEnd(RoundTripEvent event);
}
