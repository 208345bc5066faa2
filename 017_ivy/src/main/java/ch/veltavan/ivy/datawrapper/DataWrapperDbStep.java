/*
 * Wraps a database step and reports the query's database name under "Database", the SQL kind as
 * its enum constant name under "Kind", and the output code under "Code".
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperDbStep extends DataWrapperNode<Database>
{
  public DataWrapperDbStep(Database database, IIvyProject ivyProject)
  {
    super(database, ivyProject);
  }
  
  @Override
  public void getCompleteInfo(Map<String, String> infoMap)
  {
    Database database = getElement();
    DbQuery query = database.getQuery();
    infoMap.put("Database", query.getDatabaseName());
    infoMap.put("Kind", query.getSql().getKind().name());
    infoMap.put("Code", database.getOutput().getCode());
  }
}
