// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Point;

/** A top-level pane (window, applet pane): content pane, location and size. */
public class ULCRootPane extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  private ULCContainer contentPane;
  private Point location = new Point(0, 0);
  private Dimension size;
  private ULCButton defaultButton;

  public ULCContainer getContentPane()
  {
    if (contentPane == null)
    {
      setContentPane(new ULCBoxLayoutPane());
    }
    return contentPane;
  }

  public void setContentPane(ULCContainer contentPane)
  {
    if (this.contentPane != null)
    {
      remove(this.contentPane);
    }
    this.contentPane = contentPane;
    if (contentPane != null)
    {
      add(contentPane);
    }
  }

  public void setDefaultButton(ULCButton button)
  {
    defaultButton = button;
    setStateUI("defaultButton", button);
  }

  public Point getLocation()
  {
    return location;
  }

  public void setLocation(int x, int y)
  {
    setLocation(new Point(x, y));
  }

  public void setLocation(Point location)
  {
    this.location = location;
    setStateUI("location", location);
  }

  public Dimension getSize()
  {
    return size;
  }

  public void setSize(int width, int height)
  {
    setSize(new Dimension(width, height));
  }

  public void setSize(Dimension size)
  {
    this.size = size;
    setStateUI("size", size);
  }
}
