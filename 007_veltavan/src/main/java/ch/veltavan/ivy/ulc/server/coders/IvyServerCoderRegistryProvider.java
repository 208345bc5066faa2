package ch.veltavan.ivy.ulc.server.coders;

import ch.veltavan.ivy.ulc.server.ColorUIResource;
import ch.veltavan.ivy.ulc.shared.coders.IvyErrorObjectCoder;
import ch.veltavan.ivy.ulc.shared.coders.IvyTableErrorObjectCoder;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;
import ch.veltavan.ivy.ulc.shared.validation.IvyTableErrorObject;

import com.solvozo.base.server.streamcoder.DefaultServerCoderRegistryProvider;
import com.solvozo.base.shared.CoderRegistry;
import com.solvozo.base.shared.IObjectInputStream;
import com.solvozo.base.shared.IObjectOutputStream;
import com.solvozo.base.shared.IStreamCoder;

import java.io.IOException;

/**
 * The coders of the rich dialog server: the error objects of the validation and the colors of the
 * client's look and feel (client: IvyClientCoderRegistryProvider).
 */
public class IvyServerCoderRegistryProvider extends DefaultServerCoderRegistryProvider
{
  @Override
  protected void initializeRegistry(CoderRegistry aRegistry)
  {
    super.initializeRegistry(aRegistry);

    aRegistry.registerCoder(IvyErrorObject.class, new IvyErrorObjectCoder());
    aRegistry.registerCoder(IvyTableErrorObject.class, new IvyTableErrorObjectCoder());
    aRegistry.registerCoder(ColorUIResource.class, new ColorUIResourceCoder());
  }

  /**
   * Writes the key and the color, in the form the client's IvyColorUIResourceCoder reads: the key,
   * then red, green and blue in the low three bytes and the inverted alpha in the top byte.
   */
  private static class ColorUIResourceCoder implements IStreamCoder<ColorUIResource>
  {
    @Override
    public String getPeerClassName()
    {
      return "javax.swing.plaf.ColorUIResource";
    }

    @Override
    public void writeObject(IObjectOutputStream out, ColorUIResource color) throws IOException
    {
      out.writeUTF(color.getKey());
      out.writeInt(((0xFF - color.getAlpha()) << 24) | (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue());
    }

    @Override
    public ColorUIResource readObject(IObjectInputStream in) throws IOException
    {
      throw new IOException("Do not know how to read ColorUIResource");
    }
  }
}
