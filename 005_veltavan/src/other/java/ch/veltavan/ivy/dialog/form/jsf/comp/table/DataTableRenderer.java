/*
 * Renders a whole data table. It loads the template named after the component's class and fills
 * the table-level placeholders. It then inserts one rendered block per column into the "columns"
 * slot, joined by newlines. When the table has a listener and updates on change, a RemoteCommand
 * template filled from the same properties is appended. getJsfid lets the column renderer compute
 * the table's id without a render context.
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

public class DataTableRenderer extends JsfCompRendererImpl<DataTable>
{
  public DataTableRenderer(RenderContext context, DataTable dataTable) {
    super(context, dataTable);
  }

  @Override
  public String render()
  {
    var dataTable = component();
    // load template
    var template = TemplateStore.loadTemplate(dataTable);
    // fill it
    template = TemplateExpander.expand(template, properties(dataTable));
    // render columns
    String columns = renderColumnsOf(dataTable);
    final String table = TemplateExpander.expandWithLineIndent(template, "columns", columns);
    // render listener if needed
    if (!unwrap(dataTable.getListener()).isEmpty() && dataTable.getUpdateOnChange())
    {
      var remoteCommandTemplate = TemplateStore.loadTemplate("RemoteCommand");
      var remoteCommand = TemplateExpander.expand(remoteCommandTemplate, properties(dataTable));
      // Both parts are trimmed, joined by a newline and end with one trailing newline.
      return String.join("\n", table.trim(), remoteCommand.trim()) + "\n";
    }
    return table;
  }

  private Map<String, String> properties(DataTable dataTable)
  {
    // If any column is filterable, a keydown filterEvent attribute is added to the table.
    boolean hasFilterColumn = dataTable.getComponents()
            .stream()
            .anyMatch(DataTableColumn::getFilterable);
    return Map.of("id",id(),
            "value", dataTable.getValue(),
            "listener", unwrap(dataTable.getListener()),
            "paginator", dataTable.getPaginator().toString(),
            "maxRows", dataTable.getPaginator()
                    ? ElExpressionUtil.warpInAttr("rows", dataTable.getMaxRows())
                    : "",
            "resizableColumn", dataTable.getResizableColumns().toString(),
            "filterEvent", hasFilterColumn
                    ? " filterEvent=\"keydown\""
                    : "",
            "behaviour", new BehaviourRenderer(context(), dataTable).visible(dataTable),
            "styleClass", styleClass(dataTable, options()));
  }

  private String renderColumnsOf(DataTable container) {
    return container.getComponents().stream()
      .map(col -> new DataTableColumnRenderer(context(), col).render(container))
      .collect(Collectors.joining("\n"));
  }

  public static String getJsfid(DataTable dataTable) {
    // A renderer is built without a context only to read its id.
    DataTableRenderer r = new DataTableRenderer(null, dataTable);
    return r.id();
  }
}
