/*
 * Immutable record carrying a custom field's name, type and raw value.
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldValue;

public record CustomFieldValueImpl(String name, CustomFieldType type, Object value) implements CustomFieldValue {}
