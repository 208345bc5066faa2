/*
 * Expands one dialog template into view content by building a variable map from the dialog
 * parameters and interpolating it. The map holds the dialog name, the layout's relative
 * web-content path when a layout is given, and the generated form markup indented to match the
 * form-fields variable. Any failure is rethrown with the dialog name.
 */
package ch.veltavan.ivy.dialog.view.layout.template.impl;

import ch.veltavan.ivy.dialog.view.layout.HtmlLayout;
import ch.veltavan.ivy.dialog.view.layout.template.JsfTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * generates new dialog content from an existing {@link JsfTemplate}
 */
public class LayoutEngine {

  private final JsfTemplate template;

  record DialogParams(
          String dialogName, HtmlLayout layout, boolean topAligned, List<FormLayoutEngine.FormField> fields, FormLayoutEngine formGenerator) {}

  public LayoutEngine(JsfTemplate template) {
    this.template = template;
  }

  public String getViewContent(DialogParams params) {
    try {
      // The indent is supplied lazily, so the template is only translated to find the indent when
      // fields are present.
      Map<String, String> variables = ViewVariable.forDialog(params, () -> template.variables().findIndent(ViewVariable.FORM_FIELDS));
      var html = template.interpolate(variables);
      return html;
    }
    catch (Exception ex) {
      throw new RuntimeException("Failed to render view content for " + params.dialogName(), ex);
    }
  }

  public interface ViewVariable {
    String LAYOUT = "layout";
    String DIALOG_NAME = "dialog_name";
    String FORM_FIELDS = "form_fields";

    private static Map<String, String> forDialog(DialogParams params, Supplier<String> indent) throws Exception {
      var htmlLayout = params.layout();
      Map<String, String> variables = new HashMap<>();
     if (htmlLayout != null) {
        htmlLayout.createIfNotExists();
        String path = htmlLayout.getRelativePathToWebContent();
        variables.put(LAYOUT, path);
      }
      variables.put(DIALOG_NAME, params.dialogName());
      if (params.fields() != null) {
        String value = params.formGenerator().generateForm(params.fields(), params.topAligned());
        // The first generated line follows the template's own indentation after the variable, so
        // only later lines get the indent.
        String fields = IndentUtil.applyIndent(value, indent.get());
        variables.put(FORM_FIELDS, fields);
      }
      return variables;
    }
  }

}
