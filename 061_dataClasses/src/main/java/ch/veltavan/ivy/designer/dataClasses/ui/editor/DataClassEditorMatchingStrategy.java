/*
 * Lets an already open data class editor be reused when its input equals the requested input after
 * conversion to the editor's input form.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;

public class DataClassEditorMatchingStrategy implements IEditorMatchingStrategy
{
  @Override
  public boolean matches(IEditorReference editorRef, IEditorInput input)
  {
    try
    {
      IEditorInput inputToOpen = DataClassEditor.toDataClassEditorInput(input);
      IEditorInput editorInput = editorRef.getEditorInput();
      return inputToOpen.equals(editorInput);
    }
    catch (Exception ex)
    {
      // A failure in conversion or lookup counts as no match.
      return false;
    }
  }
}
