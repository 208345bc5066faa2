// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

/** Converts between values and texts for display and for editing. */
public interface IStringConverter<T>
{
  String convertToString(T object);

  String convertToEditString(T object);

  T convertToObject(String string) throws DataTypeConversionException;
}
