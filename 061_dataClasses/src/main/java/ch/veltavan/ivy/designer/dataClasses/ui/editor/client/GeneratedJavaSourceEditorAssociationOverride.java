/*
 * Changes the workbench's editor choices for Java source content. Only an input whose content type
 * id is the JDT Java source type and whose file passes
 * DataClassEditorClient.getDataClassSourceFile is affected. For such an input the data class
 * editor is appended to the offered editors and also replaces the default editor. Every other
 * input, and both overloads that take only a file name, get back exactly what they passed in. The
 * descriptor is looked up afresh in the workbench editor registry by DataClassEditorClient.ID on
 * each call.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.client;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IEditorAssociationOverride;

/**
 * If you open the associated generated Java Sources, you will also open the data class editor.
 *
 */
public class GeneratedJavaSourceEditorAssociationOverride implements IEditorAssociationOverride
{
  private static final String TYPE_JAVA_SOURCE = "org.eclipse.jdt.core.javaSource";
  
  @Override
  public IEditorDescriptor[] overrideEditors(IEditorInput editorInput, IContentType contentType, IEditorDescriptor[] editorDescriptors)
  {
    // The content type is checked first, so the file lookup runs only for Java source content.
    if (!isJavaSource(contentType))
    {
      return editorDescriptors;
    }
    
    Optional<IFile> file = DataClassEditorClient.getDataClassSourceFile(editorInput);
    if (file.isPresent())
    {
      // ArrayUtils.add returns a new array with the descriptor at the end, leaving the incoming
      // array unchanged.
      return ArrayUtils.add(editorDescriptors, getDataClassEditorDescriptor());
    }
    return editorDescriptors;
  }

  @Override
  public IEditorDescriptor[] overrideEditors(String fileName, IContentType contentType, IEditorDescriptor[] editorDescriptors)
  {
    // Only a file name is available here, so the data class test cannot be applied.
    return editorDescriptors;
  }

  @Override
  public IEditorDescriptor overrideDefaultEditor(IEditorInput editorInput, IContentType contentType, IEditorDescriptor editorDescriptor)
  {
    if (!isJavaSource(contentType))
    {
      return editorDescriptor;
    }
    
    Optional<IFile> file = DataClassEditorClient.getDataClassSourceFile(editorInput);
    if (file.isPresent())
    {
      return getDataClassEditorDescriptor();
    }
    return editorDescriptor;
  }
  
  @Override
  public IEditorDescriptor overrideDefaultEditor(String fileName, IContentType contentType, IEditorDescriptor editorDescriptor)
  {
    return editorDescriptor;
  }

  private static boolean isJavaSource(IContentType contentType)
  {
    // A null content type counts as not Java source.
    if (contentType != null && Objects.equals(contentType.getId(), TYPE_JAVA_SOURCE))
    {
      return true;
    }
    return false;
  }
  
  private IEditorDescriptor getDataClassEditorDescriptor()
  {
    IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
    // findEditor returns null when no editor with this id is registered.
    return registry.findEditor(DataClassEditorClient.ID);
  }

}
