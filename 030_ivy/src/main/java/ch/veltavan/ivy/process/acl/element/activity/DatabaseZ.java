/*
 * Maps a database activity's query, error handling, cache settings and output mapping onto the
 * wrapped element. Most values live in string aspects. The SQL statement is the exception: it is
 * kept in an ElementAttrs object read once from the root process's attribute repository by the
 * element's pid. That split means getQuery and setQuery each work across two stores. Converter
 * classes turn the exception, cache and mapping values to and from their aspect strings.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.activity.value.CacheConfigConverter;
import ch.veltavan.ivy.process.acl.element.value.ExceptionConfigConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.store.ElementAttrs;

public class DatabaseZ extends ProcessElementZ implements Database
{
  private ElementAttrs attrs;

  @SuppressWarnings("rawtypes")
  public DatabaseZ(ZObject legacyZObject)
  {
    super(legacyZObject);
    // Runs after super so that getRootProcess and getPid can use the wrapped object. The instance
    // then keeps the ElementAttrs returned by this single read for all later query calls.
    attrs = getRootProcess().internal().getAttributeRepo().read(getPid());
  }

  @Override
  public DbQuery getQuery()
  {
    String dbName = findAspect(Aspects.DB_URL);
    // With no stored statement the query falls back to SqlStatement.READ. Start index and lot size
    // are raw script expressions taken from their aspects.
    SqlStatement stmt = attrs.getObj(Aspects.QUERY, SqlStatement.class).orElse(SqlStatement.READ);
    return new DbQuery(
        dbName,
        stmt,
        new IvyScriptExpression(findAspect(Aspects.START_IDX)),
        new IvyScriptExpression(findAspect(Aspects.LOT_SIZE)));
  }

  @Override
  public void setQuery(DbQuery query)
  {
    API.checkParameterNotNull(query, "query");
    // Of the four values written, only the SQL goes to attrs; the database name, start index and
    // lot size go to aspects.
    setAspect(Aspects.DB_URL, query.getDatabaseName());
    attrs.put(Aspects.QUERY, query.getSql());
    setAspect(Aspects.START_IDX, query.getStartIndex().getRawExpression());
    setAspect(Aspects.LOT_SIZE, query.getLotSize().getRawExpression());
  }

  @Override
  public IgnoreableExceptionConfig getTechnicalException()
  {
    // IVY_ERROR_DATABASE is handed to the converter together with the DB_EXCEPTION aspect text.
    return new ExceptionConfigConverter(findAspect(Aspects.DB_EXCEPTION))
            .toIgnoreException(ErrorCode.IVY_ERROR_DATABASE);
  }

  @Override
  public void setTechnicalException(IgnoreableExceptionConfig dbException)
  {
    setAspect(Aspects.DB_EXCEPTION, ExceptionConfigConverter.toExceptionAspect(dbException));
  }

  @Override
  public CacheConfig getCacheConfig()
  {
    return new CacheConfigConverter(findAspect(Aspects.CACHE)).read();
  }

  @Override
  public void setCacheConfig(CacheConfig cacheConfig)
  {
    setAspect(Aspects.CACHE, CacheConfigConverter.toAspect(cacheConfig));
  }

  @Override
  public MappingCode getOutput()
  {
    // Output combines the mapping table parsed from ACTION_TABLE with the free script in
    // ACTION_CODE; setOutput writes the same two aspects.
    return new MappingCode(
        MappingsConverter.fromActionTableScript(findAspect(Aspects.ACTION_TABLE)),
        findAspect(Aspects.ACTION_CODE));
  }

  @Override
  public void setOutput(MappingCode actionScript)
  {
    setAspect(Aspects.ACTION_TABLE, MappingsConverter.toAspect(actionScript.getMappings()));
    setAspect(Aspects.ACTION_CODE, actionScript.getCode());
  }
}
