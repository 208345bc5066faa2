/*
 * Declares the datacache script member with its interface type and help text, the same name the
 * value provider binds per request.
 */
package ch.veltavan.ivy.data.cache.internal.variable;

import ch.veltavan.ivy.data.cache.IDataCacheContext;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class DataCacheVarProvider implements IvyMemberVariableProvider
{
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    var cache = ScriptVar.create("datacache", IDataCacheContext.class)
      .helpText("Provides access to application (global) and session (user-specific) caches.");
    return Stream.of(cache);
  }
}
