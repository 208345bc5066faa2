// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.environment.applet.application;

import com.solvozo.base.application.ULCRootPane;
import com.solvozo.base.server.ULCSession;

/** The root pane of a client that runs as applet in a browser page; one per session. */
public class ULCAppletPane extends ULCRootPane
{
  private static final long serialVersionUID = 1L;
  private static final String INSTANCE_ATTRIBUTE = ULCAppletPane.class.getName();

  /** the applet pane of the current session, created on first use */
  public static ULCAppletPane getInstance()
  {
    ULCSession session = ULCSession.currentSession();
    if (session == null)
    {
      throw new IllegalStateException("No ULC session on this thread");
    }
    synchronized (session)
    {
      ULCAppletPane pane = (ULCAppletPane) session.getAttribute(INSTANCE_ATTRIBUTE);
      if (pane == null)
      {
        pane = new ULCAppletPane();
        session.setAttribute(INSTANCE_ATTRIBUTE, pane);
      }
      return pane;
    }
  }

  @Override
  public void setVisible(boolean visible)
  {
    if (visible)
    {
      upload();
    }
    super.setVisible(visible);
  }
}
