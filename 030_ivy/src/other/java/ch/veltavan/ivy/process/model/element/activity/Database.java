package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.Cachable;
import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;

/**
 * A database activity
 */
public interface Database extends
  Activity, ExceptionCaller, ScriptableOutput, Cachable, Tagable {

  /**
   * The database query definition.
   * @return query
   */
  DbQuery getQuery();

  /**
   * @param query the new database query
   */
  void setQuery(DbQuery query);
  
  /**
   * Configuration of an ExceptionEvent for handling technical database exceptions.
   * @return exception config
   */
  IgnoreableExceptionConfig getTechnicalException();
  
  /**
   * @param exception the new exception config
   */
  void setTechnicalException(IgnoreableExceptionConfig exception);
  
}
