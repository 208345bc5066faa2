// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

/** Converts between the value of an input component and the text it shows. */
public interface IDataType
{
  /** @param forEditing whether the text is for editing (else for display) */
  String convertToString(Object object, boolean forEditing);

  /** @param previousValue the value before the input */
  Object convertToObject(String newString, Object previousValue) throws DataTypeConversionException;
}
