/*
 * Internal view of a data class that is also an entity class, adding a change-marker setter and
 * access to its type analyser.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IEntityClass;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;

public interface IDataClassDataModel extends IDataClass, IEntityClass {

  public void setChanged(Object changed);

  public ITypeAnalyser getTypeAnalyzer();

}
