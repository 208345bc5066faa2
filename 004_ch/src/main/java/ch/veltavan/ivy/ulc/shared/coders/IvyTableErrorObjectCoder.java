/*
 * Writes the row and column as ints, followed by the wrapped error as a nested object, and reads
 * them back in the same order.
 */
package ch.veltavan.ivy.ulc.shared.coders;

import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;
import ch.veltavan.ivy.ulc.shared.validation.IvyTableErrorObject;

import com.solvozo.base.shared.IObjectInputStream;
import com.solvozo.base.shared.IObjectOutputStream;
import com.solvozo.base.shared.IStreamCoder;

import java.io.IOException;

/**
 * Coder for {@link IvyTableErrorObject}. The error itself is written
 * as an {@link IvyErrorObject}, which is encoded by the
 * {@link IvyErrorObjectCoder}.
 */
public class IvyTableErrorObjectCoder implements IStreamCoder<IvyTableErrorObject>
{
  @Override
  public String getPeerClassName()
  {
    return IvyTableErrorObject.class.getName();
  }

  @Override
  public IvyTableErrorObject readObject(IObjectInputStream in) throws IOException
  {
    int row = in.readInt();
    int column = in.readInt();
    // The nested object is decoded by whichever coder is registered for IvyErrorObject.
    IvyErrorObject error = (IvyErrorObject) in.readObject();
    return IvyTableErrorObject.create(row, column, error);
  }

  @Override
  public void writeObject(IObjectOutputStream out, IvyTableErrorObject error) throws IOException
  {
    out.writeInt(error.getRow());
    out.writeInt(error.getColumn());
    // A plain IvyErrorObject is created from the table error, so the nested object is written by
    // that type's coder.
    out.writeObject(IvyErrorObject.create(error));    
  }
}
