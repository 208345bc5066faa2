// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.util;

import java.net.URL;

import com.solvozo.base.application.ULCProxy;

/** An image, given as bytes or as URL; uploaded to the client when a component shows it. */
public class ULCIcon extends ULCProxy
{
  private static final long serialVersionUID = 1L;

  private final byte[] data;
  private final URL url;

  public ULCIcon(byte[] data)
  {
    this.data = data == null ? new byte[0] : data.clone();
    this.url = null;
  }

  public ULCIcon(URL url)
  {
    this.data = null;
    this.url = url;
  }

  /** the image bytes, or null if the icon was given by URL */
  public byte[] getData()
  {
    return data == null ? null : data.clone();
  }

  /** the URL of the image, or null if the icon was given by bytes */
  public URL getUrl()
  {
    return url;
  }

  @Override
  public void upload()
  {
    if (!isUploaded() && getSession() != null)
    {
      super.upload();
      invokeUI("setImage", new Object[] {data != null ? (Object) data : url});
    }
  }
}
