/*
 * Holds the process model version, process element id and SQL statement of one database element,
 * fixed at construction. JMX annotations expose it as a composite, with the element id and SQL as
 * items. The version is exposed as a readable string rather than the object itself.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.db.IDatabaseElement;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

@MComposite
@SuppressWarnings("restriction")
class DatabaseElement implements IDatabaseElement
{
  private final IProcessModelVersion pmv;
  private final String processElement;
  private final String sqlStatement;

  DatabaseElement(IProcessModelVersion pmv, String processElement, String sqlStatement)
  {
    this.processElement = processElement;
    this.pmv = pmv;
    this.sqlStatement = sqlStatement;
  }

  @MItem(description="Process element id of the database element")
  @Override
  public String getProcessElementId()
  {
    return processElement;
  }

  /**
   * Not annotated as an item; JMX shows the version through getProcessModelVersionVersionName
   * instead.
   */
  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return pmv;
  }

  /**
   * Formats as the application name, a slash and the version name.
   */
  @MItem(name="processModelVersion", description="Process model version this database element is deployed to")
  public String getProcessModelVersionVersionName() {
    return pmv.getApplication().getName() +"/"+ pmv.getVersionName() ;
  }

  @MItem
  @Override
  public String getSql()
  {
    return sqlStatement;
  }
}
