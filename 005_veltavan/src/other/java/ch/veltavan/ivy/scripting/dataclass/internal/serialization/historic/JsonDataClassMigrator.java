/*
 * Binds the generic JSON migration machinery to data classes by supplying the pieces it asks for.
 * of wraps a tree in a JsonResourceMigratorImpl with this conversion; that migrator reads and
 * writes the version through DataClassVersionIO, takes DataClassVersion.LATEST as the target and
 * gets converters from DataConverterRegistry.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic;

import ch.veltavan.ivy.json.history.JsonConversion;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonResourceMigrator;
import ch.veltavan.ivy.json.history.JsonResourceMigratorImpl;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.JsonVersioned;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassVersion;

import java.util.List;

import tools.jackson.databind.JsonNode;

public class JsonDataClassMigrator implements JsonConversion
{

  public static JsonResourceMigrator of(JsonNode dataClass)
  {
    return new JsonResourceMigratorImpl(dataClass, new JsonDataClassMigrator());
  }

  @Override
  public JsonVersioned versioned(JsonNode dataClass)
  {
    return new DataClassVersionIO(dataClass);
  }

  @Override
  public String logName(JsonNode dataClass)
  {
    // get returns the node itself, so a text name shows in its JSON form within the quotes, and a
    // missing "simpleName" shows as null.
    return "DataClass '"+dataClass.get("simpleName") + "'";
  }

  @Override
  public JsonVersion latest()
  {
    return DataClassVersion.LATEST;
  }

  @Override
  public List<JsonConverter> converters(JsonVersion current, JsonVersion target)
  {
    return DataConverterRegistry.getConverters(current, target);
  }

}
