/*
 * Describes one SQL statement through public fields: query kind, table, condition, field mappings,
 * selected columns, ordering, raw statement text and a quote flag. The condition and stmt fields
 * carry the MultiLine and Macro hints.
 */
package ch.veltavan.ivy.process.schema.db;

import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.ivy.process.schema.hint.MultiLine;
import ch.veltavan.ivy.process.schema.script.Macro;
import ch.veltavan.ivy.process.schema.script.MappingsSchema;

import java.util.List;

public class SqlStatementSchema
{
  public QueryKind kind;

  public String table;
  @MultiLine
  @Macro
  public String condition;
  public MappingsSchema fields;
  public List<String> select;
  public List<String> orderBy;
  @MultiLine
  @Macro
  public String stmt;
  public boolean quote;
}
