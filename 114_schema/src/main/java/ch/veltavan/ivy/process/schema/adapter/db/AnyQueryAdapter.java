/*
 * Copies the query text and the quote flag one to one between AnyQuery and the query and quote
 * fields of AnyQuerySchema.
 */
package ch.veltavan.ivy.process.schema.adapter.db;

import ch.veltavan.ivy.process.model.element.activity.value.db.AnyQuery;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.db.AnyQuerySchema;

/**
 * Transform the AnyQuery object to AnyQuerySchema in the json file.
 */
public class AnyQueryAdapter implements SchemaValueAdapter<AnyQuery, AnyQuerySchema> {

  @Override
  public AnyQuerySchema toSchema(AnyQuery value) {
    return new AnyQuerySchema(value.getQuery(), value.doQuote());
  }

  @Override
  public AnyQuery toValue(AnyQuerySchema schema) {
    return new AnyQuery(schema.query(), schema.quote());
  }

}
