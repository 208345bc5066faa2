// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

import java.io.IOException;

/** Writes values for the other side; objects are written by the coder registered for their class. */
public interface IObjectOutputStream
{
  void writeInt(int value) throws IOException;

  void writeLong(long value) throws IOException;

  void writeBoolean(boolean value) throws IOException;

  void writeUTF(String value) throws IOException;

  void writeObject(Object value) throws IOException;
}
