/*
 * Holds one public string constant, FORM_ID, naming a form editor identifier.
 */
package ch.veltavan.ivy.designer.ui.editor;

public interface FormEditorIds
{
  public static final String FORM_ID = "ch.veltavan.ivy.dialog.form.ui.FormEditor";
}
