/*
 * Default rule for Database activities, presetting a query and the technical error handling tied
 * to the database error code.
 */
package ch.veltavan.ivy.process.model.service.defaults.activity;

import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class DatabaseActivityRule extends DefaultInscriptionService.TypedDefaultValueRule<Database> {
  /**
   * Built once from DbQuery.EMPTY and given to every matched element, with start index expression
   * "0" and lot size expression "2147483647", the text of Integer.MAX_VALUE.
   */
  public static final DbQuery DEFAULT_QUERY = DbQuery.EMPTY
          .setStartIndex(new IvyScriptExpression("0"))
          .setLotSize(new IvyScriptExpression(String.valueOf(Integer.MAX_VALUE)));

  public DatabaseActivityRule() {
    super(Database.class);
  }

  @Override
  public void setStaticDefaults(Database element) {
    element.setQuery(DEFAULT_QUERY);
    element.setTechnicalException(IgnoreableExceptionConfig.createDefault(ErrorCode.IVY_ERROR_DATABASE));
  }
}
