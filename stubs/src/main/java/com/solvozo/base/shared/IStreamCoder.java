// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

import java.io.IOException;

/** Writes and reads objects of one class; the peer class is the class the object becomes on the other side. */
public interface IStreamCoder<T>
{
  String getPeerClassName();

  void writeObject(IObjectOutputStream out, T data) throws IOException;

  T readObject(IObjectInputStream in) throws IOException;
}
