// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.ArrayList;
import java.util.List;

import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.ULCSession;

/** A top-level frame; the frames of a session are kept until they are disposed. */
public class ULCFrame extends ULCWindow
{
  private static final long serialVersionUID = 1L;
  private static final String FRAMES_ATTRIBUTE = ULCFrame.class.getName() + ".frames";

  public static final int NORMAL = 0;
  public static final int MAXIMIZED_HORIZ = 2;
  public static final int MAXIMIZED_VERT = 4;
  public static final int MAXIMIZED_BOTH = MAXIMIZED_HORIZ | MAXIMIZED_VERT;

  private int extendedState = NORMAL;
  private ULCIcon iconImage;

  public ULCFrame()
  {
    this(null);
  }

  public ULCFrame(String title)
  {
    super(null, title);
    frames().add(this);
  }

  @SuppressWarnings("unchecked")
  private static List<ULCFrame> frames()
  {
    ULCSession session = ULCSession.currentSession();
    if (session == null)
    {
      return new ArrayList<>();
    }
    synchronized (session)
    {
      List<ULCFrame> frames = (List<ULCFrame>) session.getAttribute(FRAMES_ATTRIBUTE);
      if (frames == null)
      {
        frames = new ArrayList<>();
        session.setAttribute(FRAMES_ATTRIBUTE, frames);
      }
      return frames;
    }
  }

  /** the frames of the current session that are not disposed */
  public static ULCFrame[] getFrames()
  {
    return frames().toArray(new ULCFrame[0]);
  }

  public int getExtendedState()
  {
    return extendedState;
  }

  public void setExtendedState(int state)
  {
    int old = extendedState;
    extendedState = state;
    setStateUI("extendedState", old, state);
  }

  public void setIconImage(ULCIcon icon)
  {
    iconImage = icon;
    setStateUI("iconImage", icon);
  }

  @Override
  public void dispose()
  {
    super.dispose();
    frames().remove(this);
  }
}
