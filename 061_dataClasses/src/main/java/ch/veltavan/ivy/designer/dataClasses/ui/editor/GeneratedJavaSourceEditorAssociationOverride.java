/*
 * Makes the Eclipse workbench offer the data class editor for Java source files that
 * DataClassEditor links to a data class. The two editor-input hooks first require the Java source
 * content type, then ask DataClassEditor.getDataClassSourceFile for a file. If a file is found,
 * overrideEditors appends the data class editor to the offered list and overrideDefaultEditor
 * returns it as the default. The two file-name hooks return their argument unchanged, so only an
 * editor input can trigger the override.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IEditorAssociationOverride;

public class GeneratedJavaSourceEditorAssociationOverride implements IEditorAssociationOverride
{

  /**
   * This is the content type id that isJavaSource compares against.
   */
  private static final String TYPE_JAVA_SOURCE = "org.eclipse.jdt.core.javaSource";

  @Override
  public IEditorDescriptor[] overrideEditors(IEditorInput editorInput, IContentType contentType,
          IEditorDescriptor[] editorDescriptors)
  {
    if (!isJavaSource(contentType))
    {
      return editorDescriptors;
    }
    IFile dataClassSourceFile = DataClassEditor.getDataClassSourceFile(editorInput);
    if (dataClassSourceFile != null)
    {
      // ArrayUtils.add returns a new array with the data class editor appended after the existing
      // choices, so those choices stay available.
      return ArrayUtils.add(editorDescriptors, getDataClassEditorDescriptor());
    }
    return editorDescriptors;
  }

  @Override
  public IEditorDescriptor[] overrideEditors(String fileName, IContentType contentType,
          IEditorDescriptor[] editorDescriptors)
  {
    // A file name alone gives no editor input to look up a data class file from, so the list is
    // kept as it is.
    return editorDescriptors;
  }

  @Override
  public IEditorDescriptor overrideDefaultEditor(IEditorInput editorInput, IContentType contentType,
          IEditorDescriptor editorDescriptor)
  {
    if (!isJavaSource(contentType))
    {
      return editorDescriptor;
    }
    IFile dataClassSourceFile = DataClassEditor.getDataClassSourceFile(editorInput);
    if (dataClassSourceFile != null)
    {
      return getDataClassEditorDescriptor();
    }
    return editorDescriptor;
  }

  @Override
  public IEditorDescriptor overrideDefaultEditor(String fileName, IContentType contentType,
          IEditorDescriptor editorDescriptor)
  {
    return editorDescriptor;
  }

  private static boolean isJavaSource(IContentType contentType)
  {
    // A null content type counts as not Java source, so the caller keeps the descriptors it was
    // given.
    if (contentType == null || !Objects.equals(contentType.getId(), TYPE_JAVA_SOURCE))
    {
      return false;
    }
    return true;
  }

  private IEditorDescriptor getDataClassEditorDescriptor()
  {
    IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
    // The descriptor is looked up by editor id on every call. findEditor returns null if no editor
    // with that id is registered.
    return editorReg.findEditor("ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditor");
  }
}
