// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.net.URL;

import javax.swing.ImageIcon;

/** Client half of an icon: the argument of the server is the image data (bytes) or its URL. */
public class UIIcon extends UIProxy
{
  /** the swing icon of a client icon */
  public static class BasicIcon extends ImageIcon
  {
    private static final long serialVersionUID = 1L;

    public BasicIcon(byte[] data)
    {
      super(data);
    }

    public BasicIcon(URL url)
    {
      super(url);
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    if (arguments.length > 0 && arguments[0] instanceof URL url)
    {
      return new BasicIcon(url);
    }
    if (arguments.length > 0 && arguments[0] instanceof byte[] data)
    {
      return new BasicIcon(data);
    }
    return new BasicIcon(new byte[0]);
  }

  public BasicIcon getBasicIcon()
  {
    return (BasicIcon) getBasicObject();
  }

  /** request of the server: the image data (bytes) or its URL */
  public void setImage(Object image)
  {
    BasicIcon icon = image instanceof URL url ? new BasicIcon(url) : new BasicIcon((byte[]) image);
    getBasicIcon().setImage(icon.getImage());
  }
}
