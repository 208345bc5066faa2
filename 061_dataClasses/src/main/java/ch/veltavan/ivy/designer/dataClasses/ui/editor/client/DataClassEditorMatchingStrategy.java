/*
 * Decides whether an editor that is already open should be reused for an input. The new input is
 * normalized the same way DataClassEditorClient.init does before it is compared with the open
 * editor's input, so a data class file reached through another input type still matches its
 * editor. Any exception during the comparison counts as no match.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.client;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.part.FileEditorInput;

public class DataClassEditorMatchingStrategy implements IEditorMatchingStrategy
{
  @Override
  public boolean matches(IEditorReference editorRef, IEditorInput input)
  {
    try
    {
      IEditorInput inputToOpen = toDataClassEditorInput(input);
      IEditorInput editorInput = editorRef.getEditorInput();
      return inputToOpen.equals(editorInput);
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  protected static IEditorInput toDataClassEditorInput(IEditorInput input)
  {
    Optional<IFile> file = DataClassEditorClient.getDataClassSourceFile(input);
    if (file.isPresent())
    {
      return new FileEditorInput(file.get());
    }
    return input;
  }
}
