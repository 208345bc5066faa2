/*
 * Gives database activity elements a default query. It starts from the empty query with start
 * index expression "0" and a lot-size expression equal to Integer.MAX_VALUE.
 */
package ch.veltavan.ivy.process.model.service.defaults.activity;

import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

public class DatabaseActivityRule extends DefaultInscriptionService.TypedDefaultValueRule<Database> {

  /**
   * Built once and given to every database element that receives this default.
   */
  public static final DbQuery DEFAULT_QUERY = DbQuery.EMPTY
          .setStartIndex(new IvyScriptExpression("0"))
          .setLotSize(new IvyScriptExpression(String.valueOf(Integer.MAX_VALUE)));

  public DatabaseActivityRule() {
    super(Database.class);
  }

  @Override
  public void setDefault(Database element) {
    element.setQuery(DEFAULT_QUERY);
  }

}
