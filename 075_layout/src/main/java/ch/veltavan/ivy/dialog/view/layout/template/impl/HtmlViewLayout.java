/*
 * Builds dialog view content. It picks the named HtmlLayout and turns variable descriptions into
 * form fields of name and type name. It then hands both, together with the top-alignment flag and
 * the form generator, to the LayoutEngine that expands the view template.
 */
package ch.veltavan.ivy.dialog.view.layout.template.impl;

import ch.veltavan.ivy.dialog.view.layout.HtmlLayout;
import ch.veltavan.ivy.dialog.view.layout.ViewLayout;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Strings;

/**
 * creates Dialog View content based on {@link ViewLayout} from {@link VariableDesc}
 */
public class HtmlViewLayout extends ViewLayout {

  private final List<HtmlLayout> htmlLayouts;
  private boolean topAligned = false;
  private final LayoutEngine layouter;
  private final FormLayoutEngine formGenerator;

  public HtmlViewLayout(String layoutName,
          LayoutEngine layouter,
          FormLayoutEngine formGenerator,
          List<HtmlLayout> layouts) {
    super(layoutName);
    this.htmlLayouts = layouts;
    // Layout names ending in "Top Labels" (case-sensitive) switch on top-aligned grouping of the
    // fields.
    if (Strings.CS.endsWith(layoutName, "Top Labels")) {
      this.topAligned = true;
    }
    this.formGenerator = formGenerator;
    this.layouter = layouter;
  }

  @Override
  public String getViewContent(String dialogName, String layout, List<VariableDesc> formFields) {
    var htmlLayout = getHtmlLayout(layout);
    // Null becomes an empty list, so the engine always receives a non-null field list and still
    // fills the form-fields variable.
    if (formFields == null) {
      formFields = List.of();
    }
    var fields = formFields.stream()
        .map(field -> new FormLayoutEngine.FormField(field.getName(), field.getType().getName()))
        .toList();
    return layouter.getViewContent(
            new LayoutEngine.DialogParams(dialogName, htmlLayout, topAligned, fields, formGenerator));
  }

  private HtmlLayout getHtmlLayout(String layout) {
    // Exact name match; an unknown name yields null, which the engine treats as no layout and
    // leaves the layout variable unset.
    return htmlLayouts.stream().filter(htmlLayout -> htmlLayout.getName().equals(layout)).findFirst().orElse(null);
  }

  @Override
  public List<String> getLayouts() {
    return htmlLayouts.stream().map(HtmlLayout::getName).collect(Collectors.toList());
  }

}
