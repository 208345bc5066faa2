/*
 * Renders a DataTable. The table template is filled with paging, filter, behaviour and style
 * values, then each column is rendered through DataTableColumnRenderer with this table and
 * inserted into the columns slot. When the table has a listener and updateOnChange is set, a
 * RemoteCommand is expanded from the same property map and appended after the table. The static
 * getJsfid lets column content renderers address the table by its JSF id.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.table;

import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.component.table.DataTableColumn;
import ch.veltavan.ivy.dialog.form.jsf.ElExpressionUtil;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;
import java.util.stream.Collectors;

public class DataTableRenderer extends JsfCompRendererImpl<DataTable> {

  public DataTableRenderer(RenderContext context, DataTable dataTable) {
    super(context, dataTable);
  }

  @Override
  public String render() {
    var dataTable = component();
    var template = TemplateStore.loadTemplate(dataTable);

    template = TemplateExpander.expand(template, properties(dataTable));

    var columns = renderColumnsOf(dataTable);
    var table = TemplateExpander.expandWithLineIndent(template, "columns", columns);

    // Both parts are trimmed, joined by a single newline and followed by one trailing newline, so
    // surrounding whitespace from either template does not pile up between or after them.
    if (!unwrap(dataTable.getListener()).isEmpty() && dataTable.getUpdateOnChange()) {

      var remoteCommandTemplate = TemplateStore.loadTemplate("RemoteCommand");
      var remoteCommand = TemplateExpander.expand(remoteCommandTemplate, properties(dataTable));
      return String.join("\n", table.trim(), remoteCommand.trim()) +"\n";
    }

    return table;
  }

  private Map<String, String> properties(DataTable dataTable) {
    // A single filterable column is enough to add filterEvent="keydown" to the whole table. The
    // rows attribute is emitted only when the paginator is on.
    var hasFilterColumn = dataTable.getComponents().stream().anyMatch(DataTableColumn::getFilterable);
    return Map.of(
        "id", id(),
        "value", dataTable.getValue(),
        "listener", unwrap(dataTable.getListener()),
        "paginator", dataTable.getPaginator().toString(),
        "maxRows", dataTable.getPaginator() ? ElExpressionUtil.warpInAttr("rows", dataTable.getMaxRows()) : "",
        "resizableColumn", dataTable.getResizableColumns().toString(),
        "filterEvent", hasFilterColumn ? " filterEvent=\"keydown\"" : "",
        "behaviour", new BehaviourRenderer(context(), dataTable).visible(dataTable),
        "styleClass", styleClass(dataTable, options())
        );
  }

  /**
   * Columns are rendered in list order and joined by newlines; a table without columns gives an
   * empty string.
   */
  private String renderColumnsOf(DataTable container) {
    return container.getComponents().stream()
        .map(col -> new DataTableColumnRenderer(context(), col).render(container))
        .collect(Collectors.joining("\n"));
  }

  /**
   * Builds a renderer with no render context only to reach the inherited id(). It is used, for
   * example, as the update target of the add-row button when updateOnChange is off.
   */
  public static String getJsfid(DataTable dataTable) {
    var renderer = new DataTableRenderer(null, dataTable);
    return renderer.id();
  }
}
