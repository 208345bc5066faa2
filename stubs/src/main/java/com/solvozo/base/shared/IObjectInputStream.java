// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

import java.io.IOException;

/** Reads the values that an {@link IObjectOutputStream} wrote, in the same order. */
public interface IObjectInputStream
{
  int readInt() throws IOException;

  long readLong() throws IOException;

  boolean readBoolean() throws IOException;

  String readUTF() throws IOException;

  Object readObject() throws IOException;
}
