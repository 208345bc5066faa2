/*
 * Renders each Dialog among the form's direct components into JSF markup, keyed by the dialog's
 * cid in form order. For each dialog it searches the form for a DataTable whose cid or id equals
 * the dialog's linked component. When such a table is found, the dialog renders with
 * row-expression injection on, so currentRow references are rewritten to the dialog bean.
 * Components that are not dialogs are skipped, and nested children are not descended into here.
 */
package ch.veltavan.ivy.dialog.form.jsf;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.Containered;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.component.ComponentTraverser;
import ch.veltavan.ivy.dialog.form.component.structure.Dialog;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl.RenderContext;
import ch.veltavan.ivy.dialog.form.jsf.comp.structure.DialogRenderer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class FormDialogRenderer
{
  public static Map<String, String> render(Form form)
  {
    Map<String, String> dialogsById = new LinkedHashMap<>();
    form.getComponents().forEach(comp -> findAndRenderDialogs(comp, dialogsById, form));
    return dialogsById;
  }

  private static void findAndRenderDialogs(Form.Component component, Map<String, String> dialogsById, Form form)
  {
    if (component instanceof Dialog dialog)
    {
      var referencedTable = getReferencesDataTable(dialog.getLinkedComponent(), form);

      // The form itself is the parent container, and injection is on exactly when a linked table
      // exists.
      var context = new RenderContext((Containered) form, referencedTable.isPresent());
      var rendered = new DialogRenderer(context, dialog, referencedTable.orElse(null)).render();
      // A repeated cid would overwrite the earlier entry but keep its original position in the
      // map.
      dialogsById.put(dialog.getCid(), rendered);
    }
  }

  private static Optional<DataTable> getReferencesDataTable(String targetId, Container parentElement)
  {
    var c = ComponentTraverser.traverse(parentElement, candidate -> {
      var comp = candidate.component();
      if (comp instanceof DataTable dataTable)
      {
        // Matching either the generated cid or the user id lets a dialog link to a table by either
        // one; a null targetId would throw here once a DataTable is visited.
        return (targetId.equals(dataTable.getCid()) || targetId.equals(dataTable.getId()));
      }
      return false;
    });
    // The instanceof check below also turns a missing match (null) into an empty Optional.
    var component = c.isPresent() ? c.get().component() : null;
    if  (component instanceof DataTable table)
    {
      return Optional.ofNullable(table);
    }
    return Optional.empty();
  }
}
