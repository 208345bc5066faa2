// Stand-in for the Eclipse graphical editing framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.dnd;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * A transfer for drag and drop within this program: the dragged object stays in memory in the
 * transfer; the native data only names the transfer type. Subclasses give the type names and ids.
 */
public abstract class SimpleObjectTransfer extends ByteArrayTransfer
{
  private Object object;

  /** the object being transferred, or null */
  public Object getObject()
  {
    return object;
  }

  public void setObject(Object object)
  {
    this.object = object;
  }

  @Override
  public void javaToNative(Object data, TransferData transferData)
  {
    super.javaToNative(getTypeNames()[0].getBytes(StandardCharsets.UTF_8), transferData);
  }

  @Override
  public Object nativeToJava(TransferData transferData)
  {
    return super.nativeToJava(transferData) == null ? null : object;
  }
}
