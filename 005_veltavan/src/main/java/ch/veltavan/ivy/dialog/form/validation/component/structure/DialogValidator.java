/*
 * Validates a dialog component. It keeps the inherited warning for a dialog with no child
 * components. As a source of local variables for its children, it offers a currentRow variable
 * when the dialog is linked to a data table that the form context can find.
 */
package ch.veltavan.ivy.dialog.form.validation.component.structure;

import ch.veltavan.ivy.dialog.form.component.structure.Dialog;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.table.DataTableValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElLocalVariable;

import java.util.List;

public class DialogValidator extends StructureValidator
    implements FormValidationContext.ChildrenLocalVariables {

  private final Dialog dialog;

  public DialogValidator(Dialog dialog) {
    super(dialog);
    this.dialog = dialog;
  }

  @Override
  public List<ElLocalVariable> childrenLocalVariables(FormValidationContext context) {
    // Three cases return an empty list: no link, a link the context cannot resolve, or a linked
    // component that is not a DataTable. Only a DataTable link yields the single currentRow
    // variable, built from that table's value expression.
    if (dialog.getLinkedComponent() == null) {
      return List.of();
    }
    var linkedComponent = context.findComponent(dialog.getLinkedComponent());
    if (linkedComponent == null) {
      return List.of();
    }
    if (linkedComponent instanceof DataTable dataTable) {
      return List.of(new DataTableValidator(dataTable).currentRowLocalVariable());
    }
    return List.of();
  }
}
