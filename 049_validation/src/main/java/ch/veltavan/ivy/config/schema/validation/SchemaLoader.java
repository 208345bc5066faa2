/*
 * Holds the shared draft 2019-09 schema registry and delegates classpath loading, which returns
 * schemas with their validators already initialized.
 */
package ch.veltavan.ivy.config.schema.validation;

import com.networknt.schema.Schema;
import com.networknt.schema.SchemaRegistry;
import com.networknt.schema.SpecificationVersion;

import java.net.URI;

public class SchemaLoader
{
  public static final SchemaRegistry FACTORY = SchemaRegistry.withDefaultDialect(SpecificationVersion.DRAFT_2019_09);

  public static Schema loadClasspath(URI schemaId)
  {
    return ClassResourceSchemaLoader.loadClasspath(schemaId);
  }
}
