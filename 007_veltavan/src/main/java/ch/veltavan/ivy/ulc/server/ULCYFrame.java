package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCFrame;
import com.solvozo.base.application.ULCWindow;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Point;
import com.solvozo.base.server.IDispatcher;

/**
 * Server half of the rich dialog frame (client: UIYFrame). The client reports the location and
 * size the frame had before it was maximized, so they can be stored and restored.
 */
public class ULCYFrame extends ULCFrame
{
  private static final long serialVersionUID = 1L;

  private Point fWindowLocationBeforeMaximization;
  private Dimension fSizeBeforeMaximization;

  public ULCYFrame()
  {
    super();
  }

  public ULCYFrame(String title)
  {
    super(title);
  }

  /**
   * @return the location before the frame was last maximized, or <code>null</code> if not known
   */
  public Point getWindowLocationBeforeMaximization()
  {
    return fWindowLocationBeforeMaximization;
  }

  /**
   * @return the size before the frame was last maximized, or <code>null</code> if not known
   */
  public Dimension getSizeBeforeMaximization()
  {
    return fSizeBeforeMaximization;
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYFrame";
  }

  @Override
  protected IDispatcher createDispatcher()
  {
    return new ULCYFrameDispatcher(this);
  }

  /**
   * Takes the states the client half reports.
   */
  protected static class ULCYFrameDispatcher extends ULCWindow.ULCWindowDispatcher
  {
    private static final long serialVersionUID = 1L;

    protected ULCYFrameDispatcher(ULCYFrame frame)
    {
      super(frame);
    }

    private ULCYFrame frame()
    {
      return (ULCYFrame) getComponent();
    }

    public void updateSizeBeforeMaximization(Object value)
    {
      frame().fSizeBeforeMaximization = toDimension(value);
    }

    public void updateWindowLocationBeforeMaximization(Object value)
    {
      frame().fWindowLocationBeforeMaximization = toPoint(value);
    }

    private static Dimension toDimension(Object value)
    {
      if (value instanceof java.awt.Dimension awtSize)
      {
        return new Dimension(awtSize.width, awtSize.height);
      }
      return (Dimension) value;
    }

    private static Point toPoint(Object value)
    {
      if (value instanceof java.awt.Point awtPoint)
      {
        return new Point(awtPoint.x, awtPoint.y);
      }
      return (Point) value;
    }
  }
}
