/*
 * Renders a button placed in a data table, either as a command button or as a menu item. It starts
 * from the default button's base properties and adds tag and styleClass. It replaces the specific
 * properties so the action expression is unwrapped against the row and the update target is either
 * the whole form or just the table.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.action;

import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.jsf.ElExpressionUtil;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.comp.table.DataTableRenderer;

import java.util.HashMap;
import java.util.Map;

public class DataTableButtonRenderer extends DefaultButtonRenderer
{
  private final DataTable table;
  private final boolean asMenu;

  public DataTableButtonRenderer(JsfCompRendererImpl.RenderContext context, Button button, DataTable table, boolean asMenu)
  {
    super(context, button);
    this.table = table;
    this.asMenu = asMenu;
  }

  @Override
  protected Map<String, String> baseProperties()
  {
    // Tag and styleClass are added here because specificProperties below, unlike the default one,
    // leaves them out; a menu item gets an empty style class.
    var props = new HashMap<>(super.baseProperties());
    props.putAll(Map.ofEntries(
        Map.entry("tag", asMenu() ? "menuitem" : "commandButton"),
        Map.entry("styleClass", ElExpressionUtil.warpInAttr("styleClass",
              asMenu() ? "" : styleClass(component(), options(), DefaultButtonRenderer.buildStyleClassList(component())))))
    );
    return props;
  }

  @Override
  protected Map<String, String> specificProperties()
  {
    // The update target is @form when the table updates on change, otherwise only the table's JSF
    // id.
    return Map.ofEntries(
      Map.entry("action", ElExpressionUtil.warpInAttr("actionListener", unwrap(component().getAction()))),
      Map.entry("update", ElExpressionUtil.warpInAttr("update", this.table().getUpdateOnChange() ? "@form" : DataTableRenderer.getJsfid(this.table())))
    );
  }

  public DataTable table()
  {
    return this.table;
  }

  public boolean asMenu()
  {
    return asMenu;
  }
}
