// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.ulcswingx.server;

import com.solvozo.base.application.event.IEventListener;

/** Listener for clicks on hyperlinks. */
public interface IClickedListener extends IEventListener
{
  void stateChanged(ClickedEvent event);
}
