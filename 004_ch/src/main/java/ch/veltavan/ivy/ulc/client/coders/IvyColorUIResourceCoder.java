/*
 * Decodes colors for the client in one direction only; writing always throws an IOException.
 */
package ch.veltavan.ivy.ulc.client.coders;

import com.solvozo.base.shared.IObjectInputStream;
import com.solvozo.base.shared.IObjectOutputStream;
import com.solvozo.base.shared.IStreamCoder;

import java.awt.Color;
import java.io.IOException;

import javax.swing.UIManager;

public class IvyColorUIResourceCoder implements IStreamCoder<java.awt.Color>
{
  
  public String getPeerClassName()
  {
    return "ch.veltavan.ivy.ulc.server.ColorUIResource";
  }

  @Override
  public void writeObject(IObjectOutputStream aOutput, java.awt.Color aData) throws IOException
  {
    throw new IOException("Do not know how to serialize ColorUIResource");
  }

  @Override
  public java.awt.Color readObject(IObjectInputStream aInput) throws IOException
  {
    // The int is read even when the UIManager lookup succeeds, so the stream stays aligned for the
    // next object.
    java.awt.Color l_color = UIManager.getColor(aInput.readUTF());
    int l_rgba = aInput.readInt();

    if (l_color == null)
    {
      // Unpacks the int with the top byte inverted into alpha: 0x00FF8000 gives red 255, green
      // 128, blue 0, alpha 255 - 0 = 255.
      l_color = new java.awt.Color((l_rgba >> 16) & 0xFF, (l_rgba >> 8) & 0xFF, l_rgba & 0xFF, 0xFF - ((l_rgba >> 24) & 0xFF));
    }

    return l_color;
  }

}
