/*
 * Joins the data class and entity class views and adds setChanged, through which field wrappers
 * report edits to their owner.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IEntityClass;

public interface IDataClassDataModel extends IDataClass, IEntityClass
{

  void setChanged(Object changed);
}
