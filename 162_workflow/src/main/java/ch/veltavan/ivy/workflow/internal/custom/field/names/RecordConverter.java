/*
 * Translates between CustomFieldType constants and the capitalised type literals used in the name
 * queries, and turns one name-query record into a Result whose meta comes from the given provider.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.names;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldNames;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.custom.field.IMetaProvider;

import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class RecordConverter {

  /**
   * Reads values 0 and 1 as the field name and type text; the meta is then looked up by that name.
   */
  static ICustomFieldNames.Result toResult(ch.veltavan.ivy.scripting.objects.Record record, IMetaProvider provider) {
    List<Object> values = record.getValues();
    String name = values.get(0).toString();
    CustomFieldType type = toType(values);
    Optional<ICustomFieldMeta> config = provider.meta(name);
    return new ICustomFieldNames.Result(CustomFieldMeta.create(name, type, config));
  }

  /**
   * For example, "Timestamp" becomes "TIMESTAMP". Whitespace is trimmed before valueOf, which
   * throws IllegalArgumentException for an unknown name.
   */
  private static CustomFieldType toType(List<Object> values) {
    return CustomFieldType.valueOf(values.get(1).toString().toUpperCase().trim());
  }

  /**
   * For example, NUMBER becomes "number" and then "Number", matching the SQL literal.
   */
  static String[] toTypeNames(Set<CustomFieldType> types) {
    return types.stream()
            .map(CustomFieldType::name)
            .map(String::toLowerCase)
            .map(StringUtils::capitalize)
            .toArray(String[]::new);
  }
}
