package ch.veltavan.ivy.dialog.view.layout.template.impl;

import ch.veltavan.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.WordUtils;

/**
 * for every field of the form this engine generates field-wrappers.
 */
public interface FormLayoutEngine {

  /**
   * Generate all fields of this form.
   * used templates: <code>form field [T]</code>
   *
   * @param fields all fields of this form
   * @param topAligned group the fields with the Top Group layout
   * @return HTML the rendered fields, concatenated
   */
  String generateForm(List<FormField> fields, boolean topAligned);

  /**
   * The name is a dotted path, e.g. "person.firstName".
   */
  record FormField(String name, String typeName) {

    /**
     * For example, "person.firstName" becomes "Person.FirstName", then "PersonFirstName", then
     * "personFirstName".
     */
    public String id() {
      return WordUtils.uncapitalize(WordUtils.capitalize(name, '.').replace(".", ""));
    }

    public String simpleName() {
      return StringUtil.substringAfterLast(name, ".");
    }

    /**
     * For example, a simple name "firstName" is split into "first Name" and capitalized to "First
     * Name".
     */
    public String labelText() {
      return StringUtils.capitalize(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(simpleName()), " "));
    }

    public String fieldPath() {
      return "data." + name;
    }

    public Map<String, String> variables() {
      return toFieldVariables(this);
    }

    private static Map<String, String> toFieldVariables(FormField field) {
      // Map.of rejects null values, so every derived value and the typeName must be non-null.
      return Map.of(
          "field_id", field.id(),
          "field_name", field.name(),
          "field_simpleName", field.simpleName(),
          "field_path", field.fieldPath(),
          "field_label", field.labelText(),
          "field_type", field.typeName());
    }

  }

  interface GroupLayout {
    String NAME = "Group";
    String FIELD = "field";
  }
}
