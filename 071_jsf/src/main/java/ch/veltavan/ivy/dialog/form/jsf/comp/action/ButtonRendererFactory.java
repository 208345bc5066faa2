/*
 * Chooses the renderer for a button from where it sits and what type it has. When the render
 * context's parent is a DataTable, EDIT, DELETE, DIALOGSAVE and DIALOGCANCEL buttons get their own
 * table-aware renderers, and every other type falls back to DataTableButtonRenderer. Outside a
 * table only SUBMIT is special-cased, and all other types use DefaultButtonRenderer.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.action;

import ch.veltavan.ivy.dialog.form.Containered;
import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;

public final class ButtonRendererFactory
{
  /**
   * Delegates with asMenu false, so a table button renders as a command button rather than a menu
   * item.
   */
  public static JsfCompRendererImpl<Button> create(JsfCompRendererImpl.RenderContext context, Button button)
  {
    return create(context, button, false);
  }

  public static JsfCompRendererImpl<Button> create(JsfCompRendererImpl.RenderContext context, Button button, boolean asMenu)
  {
    Containered containered;
    // The parent check comes first. So a SUBMIT button inside a table gets a plain
    // DataTableButtonRenderer, and EDIT or DELETE outside a table render as default buttons;
    // asMenu is passed on only in the table branch.
    if ((containered = context.parent()) instanceof DataTable)
    {
      DataTable table = (DataTable) containered;
      DataTableButtonRenderer renderer;
      switch (button.getType())
      {
        case EDIT:
          renderer = new EditButtonRenderer(context, button, table, asMenu);
          break;
        case DELETE:
          renderer = new DeleteButtonRenderer(context, button, table, asMenu);
          break;
        case DIALOGSAVE:
          renderer = new DialogSaveButtonRenderer(context, button, table, asMenu);
          break;
        case DIALOGCANCEL:
          renderer = new DialogCancelButtonRenderer(context, button, table, asMenu);
          break;
        default:
          renderer = new DataTableButtonRenderer(context, button, table, asMenu);
          break;
      }
      return renderer;
    }

    DefaultButtonRenderer renderer;
    switch (button.getType())
    {
      case SUBMIT:
        renderer = new SubmitButtonRenderer(context, button);
        break;
      default:
        renderer = new DefaultButtonRenderer(context, button);
        break;
    }
    return renderer;
  }
}
