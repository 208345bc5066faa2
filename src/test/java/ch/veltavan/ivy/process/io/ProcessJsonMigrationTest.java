/*
 * Drives process JSON through the migration, first the whole chain from schema 13.0.0 to the
 * latest, then single database converters. The whole run checks the change from role to roles and
 * the new $schema reference. The converter tests check that conversion doesn't depend on the
 * default locale, that field values are quoted and that only the in variable of a condition is
 * wrapped.
 */
package ch.veltavan.ivy.process.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.Resource;
import ch.veltavan.ivy.process.io.acl.historic.JsonProcessMigrator;
import ch.veltavan.ivy.process.io.acl.historic.v111.db.QueryConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.db.DbConditionMacroConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.db.DbFieldScriptingConverter;
import ch.veltavan.ivy.process.schema.ProcessVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** A process JSON of an older schema version runs through the versioned converters up to the latest. */
class ProcessJsonMigrationTest
{
  @Test
  void olderProcessIsMigratedToLatest() throws Exception
  {
    // The schema reference names version 13.0.0, which readVersion reads back.
    String schema = JsonSchemaRef.toRef(new JsonVersion("13.0.0"), new Resource("process.json"));
    JsonNode process = new ObjectMapper().readTree("""
        {"$schema":"%s","id":"P1","elements":[
          {"id":"f0","type":"RequestStart","config":{"permission":{"role":"Employee"}}}]}
        """.formatted(schema));

    var migrator = JsonProcessMigrator.named(process, "P1.p.json");
    assertEquals(new JsonVersion("13.0.0"), migrator.readVersion());
    // true means the document was changed.
    assertTrue(migrator.migrateToLatest());

    JsonNode permission = process.get("elements").get(0).get("config").get("permission");
    // The single role becomes a roles array holding the same name.
    assertFalse(permission.has("role"));
    assertEquals("Employee", permission.get("roles").get(0).asText());
    assertEquals(JsonSchemaRef.toRef(ProcessVersion.LATEST, new Resource("process.json")),
            process.get("$schema").asText());
  }

  @Test
  void databaseQueryKindIsConvertedInAnyDefaultLocale() throws Exception
  {
    // There is no $schema; the converter is applied directly, without version detection.
    JsonNode process = new ObjectMapper().readTree("""
        {"id":"P1","elements":[{"id":"f0","type":"Database","config":{"query":{"kind":"write"}}}]}
        """);
    Locale locale = Locale.getDefault();
    // Under Turkish rules the i of write upper-cases to a dotted capital I, so a conversion using
    // the default locale would not yield WRITE.
    Locale.setDefault(Locale.forLanguageTag("tr"));
    try
    {
      new QueryConverter().convert(process);
    }
    finally
    {
      Locale.setDefault(locale);
    }
    // The kind ends up upper-case under query.sql.
    assertEquals("WRITE", process.get("elements").get(0).get("config").get("query").get("sql").get("kind").asText());
  }

  @Test
  void databaseFieldValueWithQuotesBecomesOneStringLiteral() throws Exception
  {
    // The quotes are escaped in the JSON, so the field value read is say "hi".
    JsonNode process = new ObjectMapper().readTree("""
        {"id":"P1","elements":[{"id":"f0","type":"Database","config":{"query":{"kind":"write",
          "fields":{"title":"say \\"hi\\""}}}}]}
        """);
    new DbFieldScriptingConverter().convert(process);
    // The expected text is the value wrapped in quotes with each inner quote escaped by a
    // backslash, one literal.
    assertEquals("\"say \\\"hi\\\"\"",
            process.get("elements").get(0).get("config").get("query").get("fields").get("title").asText());
  }

  @Test
  void databaseConditionWrapsOnlyTheInVariable() throws Exception
  {
    JsonNode process = new ObjectMapper().readTree("""
        {"id":"P1","elements":[{"id":"f0","type":"Database","config":{"query":{"condition":"login.name = in.user"}}}]}
        """);
    new DbConditionMacroConverter().convert(process);
    // Only in.user is wrapped in <%= %>; login.name stays as it was.
    assertEquals("login.name = <%=in.user%>",
            process.get("elements").get(0).get("config").get("query").get("condition").asText());
  }
}
