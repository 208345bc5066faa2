// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.datatype;

/** A data type of an input component: on the client it converts between value and text. */
public interface IDataType
{
}
