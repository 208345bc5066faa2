/*
 * Exposes a database activity node's query, cache, output mapping and exception handler as typed
 * properties. Each getter reads its value from the node's config() under a fixed string key, and
 * the matching setter writes under that same key, so a value round-trips only while both methods
 * of a pair name one key.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class DatabaseS extends NodeS implements Database
{
  public DatabaseS(ProcessNode node) {
    super(node);
  }

  @Override
  public DbQuery getQuery() {
    return config().read("query");
  }

  @Override
  public void setQuery(DbQuery query) {
    config().write("query", query);
  }

  @Override
  public CacheConfig getCacheConfig() {
    return config().read("cache");
  }

  @Override
  public void setCacheConfig(CacheConfig cacheConfig) {
    config().write("cache", cacheConfig);
  }

  @Override
  public MappingCode getOutput() {
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output) {
    config().write("output", output);
  }

  /**
   * The key is "exceptionHandler", not the method name, and the setter below must keep that exact
   * string or reads will not see what was written.
   */
  @Override
  public IgnoreableExceptionConfig getTechnicalException() {
    return config().read("exceptionHandler");
  }

  @Override
  public void setTechnicalException(IgnoreableExceptionConfig dbException) {
    config().write("exceptionHandler", dbException);
  }

}
