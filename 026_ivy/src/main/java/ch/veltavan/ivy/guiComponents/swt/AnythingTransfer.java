package ch.veltavan.ivy.guiComponents.swt;

import ch.veltavan.anything.Anything;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag and drop transfer of an {@link Anything}, e.g. the CMS entries that
 * {@link AnythingTransferDataUtils} builds. The Anything travels in its text form, UTF-8 encoded.
 */
public class AnythingTransfer extends ByteArrayTransfer
{
  private static final String TYPE_NAME = "ivy-anything-transfer";
  private static final int TYPE_ID = registerType(TYPE_NAME);
  private static final AnythingTransfer INSTANCE = new AnythingTransfer();
  private Anything dataHint;

  private AnythingTransfer()
  {
  }

  public static AnythingTransfer getInstance()
  {
    return INSTANCE;
  }

  /**
   * @param data the data of the drag that has started: what a drop target reads while the native
   *        data is not yet there
   */
  public void setDataHint(Anything data)
  {
    this.dataHint = data;
  }

  @Override
  protected void javaToNative(Object object, TransferData transferData)
  {
    if (!(object instanceof Anything anything) || !isSupportedType(transferData))
    {
      return;
    }
    super.javaToNative(anything.toString().getBytes(StandardCharsets.UTF_8), transferData);
  }

  @Override
  protected Object nativeToJava(TransferData transferData)
  {
    if (!isSupportedType(transferData))
    {
      return null;
    }
    byte[] bytes = (byte[]) super.nativeToJava(transferData);
    if (bytes == null)
    {
      return dataHint;
    }
    return Anything.read(new String(bytes, StandardCharsets.UTF_8));
  }

  @Override
  protected String[] getTypeNames()
  {
    return new String[] {TYPE_NAME};
  }

  @Override
  protected int[] getTypeIds()
  {
    return new int[] {TYPE_ID};
  }

  @Override
  protected boolean validate(Object object)
  {
    return object instanceof Anything;
  }
}
