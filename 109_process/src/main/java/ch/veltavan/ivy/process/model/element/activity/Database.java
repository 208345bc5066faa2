/*
 * Describes a database activity with a replaceable query, a technical exception setting, output
 * mapping code, a cache configuration and tags. For ExceptionCaller it reports only the technical
 * exception.
 */
package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.Cachable;
import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;

import java.util.List;

public interface Database extends Activity,
        ExceptionCaller,
        ScriptableOutput,
        Cachable,
        Tagable
{
  DbQuery getQuery();

  void setQuery(DbQuery query);

  IgnoreableExceptionConfig getTechnicalException();

  void setTechnicalException(IgnoreableExceptionConfig ex);

  @Override
  default List<ExceptionConfig> getExceptionConfigs()
  {
    // List.of throws if getTechnicalException returns null, and the list it returns is immutable.
    return List.of(getTechnicalException());
  }
}
