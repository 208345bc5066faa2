/*
 * Renders form fields to markup. For each field it looks up a template named after the field's
 * type, expands it with the field's variables, and joins the results with newlines. With top
 * alignment, each rendered field is also wrapped in the group template and indented to where that
 * template places its field variable. The prefix names both the field and group templates.
 */
package ch.veltavan.ivy.dialog.view.layout.template.impl;

import ch.veltavan.ivy.dialog.view.layout.template.JsfTemplate;
import ch.veltavan.ivy.dialog.view.layout.template.TemplateRepo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class FormGenerator implements FormLayoutEngine {

  private final TemplateRepo<? extends JsfTemplate> templates;
  private String formFieldPrefix;

  public FormGenerator(TemplateRepo<? extends JsfTemplate> templates) {
    this.templates = templates;
    this.formFieldPrefix = "form field";
  }

  public void setFormFieldPrefix(String prefix) {
    this.formFieldPrefix = prefix;
  }

  @Override
  public String generateForm(List<FormField> fields, boolean topAligned) {
    // A null list gives "", and an empty list also ends up as "" through the join.
    if (fields == null) {
      return "";
    }
    List<String> generatedFields = new ArrayList<>();
    for (var field : fields) {
      generatedFields.add(generateField(field, topAligned));
    }
    return StringUtils.join(generatedFields, "\n");
  }

  private String generateField(FormField field, boolean topAligned) {
    var name = field.typeName();
    Optional<? extends JsfTemplate> template = templates.findTag(templateName(name));
    if (template.isEmpty()) {
      // A missing field template becomes an HTML comment in the output instead of an error, so the
      // other fields still render.
      return "<!-- No 'form field [" + field.typeName() + "]' template found for field '" + field.name() + "'. -->";
    }
    try {
      var html = template.get().interpolate(field.variables());
      if (!topAligned) {
        return html;
      }
      return generateTopAlignedField(html);
    }
    catch (Exception ex) {
      throw new RuntimeException("Failed render field " + field, ex);
    }
  }

  private String templateName(String typeName) {
    // Example: with the default prefix and type "String", this gives "form field [String]".
    return formFieldPrefix + " [" + typeName + "]";
  }

  private String generateTopAlignedField(String field) throws Exception {
    // If the group template is missing, get() throws, and generateField rethrows that as a
    // RuntimeException naming the field.
    Optional<? extends JsfTemplate> topGroup = templates.findTag(templateName(GroupLayout.NAME));
    String varName = GroupLayout.FIELD;
    JsfTemplate template = topGroup.get();
    String indent = template.variables().findIndent(varName);
    String indentedFields = IndentUtil.applyIndent(field, indent);
    return template.interpolate(Map.of(varName, indentedFields));
  }

}
