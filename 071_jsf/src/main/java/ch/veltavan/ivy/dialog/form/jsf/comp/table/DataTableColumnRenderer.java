/*
 * Renders one column of a data table. The column template receives the cell markup from
 * DataTableColumnContentRenderer and then the column's own attributes: header, width, sorting,
 * filtering and visibility.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.table;

import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.component.table.DataTableColumn;
import ch.veltavan.ivy.dialog.form.jsf.ElExpressionUtil;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfBaseRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DataTableColumnRenderer extends JsfBaseRendererImpl<DataTableColumn> {

  public DataTableColumnRenderer(JsfCompRendererImpl.RenderContext context, DataTableColumn component) {
    super(context, component);
  }

  public String render(DataTable table) {
    var template = TemplateStore.loadTemplate(DataTableColumn.class.getSimpleName());
    // Content is inserted before property expansion, so placeholders in the inserted cell markup
    // are also filled with this column's values.
    template = TemplateExpander.expandWithLineIndent(template, "content",
        new DataTableColumnContentRenderer(context(), component(), table).render());
    return TemplateExpander.expand(template, properties());
  }

  /**
   * Each attribute is a ready-made string or empty. width appears only when set. sortBy and
   * filterBy (with contains matching) appear only for sortable or filterable non-action columns,
   * both bound to the unwrapped column value. rendered appears only when the visible expression
   * unwraps to a non-empty string.
   */
  private Map<String, String> properties() {
    var column = component();

    return Map.of(
        "id", column.getCid(),
        "header", unwrap(column.getHeader()),
        "width", StringUtils.isEmpty(column.getWidth()) ? "" : ElExpressionUtil.warpInAttr("width", column.getWidth()),
        "sortable", column.getSortable() && !column.getAsActionColumn() ? "sortBy=\"" + unwrap(column.getValue()) + "\"" : "",
        "filterable", column.getFilterable() && !column.getAsActionColumn() ? "filterBy=\"" + unwrap(column.getValue()) + "\" filterMatchMode=\"contains\"" : "",
        "visible", (!unwrap(column.getVisible()).isEmpty() && (unwrap(column.getVisible()) != null || column.getAsActionColumn())) ? "rendered=\"" + unwrap(column.getVisible()) +"\"" : ""
    );
  }
}
