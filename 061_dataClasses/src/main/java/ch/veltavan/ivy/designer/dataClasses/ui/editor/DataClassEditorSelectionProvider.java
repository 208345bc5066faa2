/*
 * Selection provider whose initial selection is the given editor's data model, wrapped as a
 * single-element structured selection.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import ch.veltavan.ivy.designer.process.ui.editor.IvyDefaultSelectionProvider;

import org.eclipse.jface.viewers.StructuredSelection;

public class DataClassEditorSelectionProvider extends IvyDefaultSelectionProvider
{
  public DataClassEditorSelectionProvider(DataClassEditor dataClassEditor)
  {
    setSelection(new StructuredSelection(dataClassEditor.getDataModel()));
  }
}
