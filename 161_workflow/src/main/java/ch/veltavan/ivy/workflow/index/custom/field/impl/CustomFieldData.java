/*
 * Holds one custom field row: its owning id, type, name and type-specific converted value.
 */
package ch.veltavan.ivy.workflow.index.custom.field.impl;

import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;

import java.util.List;

public record CustomFieldData(long parentId, CustomFieldType type, String name, Object value) {
  public static final List<CustomFieldData> NO_CUSTOM_FIELDS = List.of();
}
