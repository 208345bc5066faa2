/*
 * Maps a qualified type to its name and back. Unlike CallSignatureRefAdapter, it applies no
 * TypeConverter step.
 */
package ch.veltavan.ivy.process.schema.adapter.java;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

public class QualifiedTypeAdapter implements SchemaValueAdapter<QualifiedType, String> {

  @Override
  public String toSchema(QualifiedType value) {
    return value.getName();
  }

  @Override
  public QualifiedType toValue(String schema) {
    return new QualifiedType(schema);
  }

}
