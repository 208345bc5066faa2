/*
 * Builds the schema reference string for the latest data class version by passing
 * DataClassVersion.LATEST to the DATA_CLASS_REF formatter.
 */
package ch.veltavan.ivy.scripting.dataclass.resource;

import ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.DataClassVersionIO;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassVersion;

public interface DataClassSchemaResource {

  static String schemaRef() {
    return DataClassVersionIO.DATA_CLASS_REF.toRef(DataClassVersion.LATEST);
  }
}
