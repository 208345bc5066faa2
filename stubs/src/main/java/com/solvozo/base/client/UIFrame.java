// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.awt.GraphicsConfiguration;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/** Client half of a frame. */
public class UIFrame extends UIWindow
{
  /** the swing frame of a client frame */
  public static class BasicFrame extends JFrame
  {
    private static final long serialVersionUID = 1L;

    public BasicFrame()
    {
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /** the frame of the given client frame */
    public BasicFrame(UIFrame uiFrame)
    {
      this();
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicFrame();
  }

  public JFrame getBasicFrame()
  {
    return (JFrame) getBasicObject();
  }

  public void setExtendedState(int state)
  {
    getBasicFrame().setExtendedState(state);
  }

  public GraphicsConfiguration getGraphicsConfiguration()
  {
    return getBasicFrame().getGraphicsConfiguration();
  }

  public void setTitle(String title)
  {
    getBasicFrame().setTitle(title);
  }
}
