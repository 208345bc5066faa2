/*
 * Makes the workbench open process files in the process diagram editor even when another editor
 * would be its default. The default-editor lookup for an editor input is redirected only when
 * three things hold: the content type matches the process type, the input is a workspace file that
 * ProcessNameExtensions accepts, and the proposed editor is not already the diagram editor. Every
 * other lookup, including the one by file name and both editor-list overloads, returns what it was
 * given.
 */
package ch.veltavan.ivy.designer.process.ui.editor;

import ch.veltavan.ivy.process.ProcessNameExtensions;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IEditorAssociationOverride;

@SuppressWarnings({"rawtypes", "deprecation"})
public class JsonFileProcessOverride implements IEditorAssociationOverride
{
  private static final String PROCESS_TYPE = "ch.veltavan.ivy.process.type";
  private final IEditorDescriptor processEditorDescriptor;

  public JsonFileProcessOverride()
  {
    IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
    // Resolved once per instance, so the constructor needs the workbench to be running.
    processEditorDescriptor = editorReg.findEditor("ch.veltavan.glsp.eclipse.editor");
  }

  @Override
  public IEditorDescriptor overrideDefaultEditor(IEditorInput input, IContentType content, IEditorDescriptor descriptor)
  {
    if (isProcess(content))
    {
      // When the diagram editor is already proposed, the platform's own descriptor is returned
      // unchanged instead of the looked-up one.
      if (isProcessJson(input) && !isProcessEditor(descriptor))
      {
        return processEditorDescriptor;
      }
    }
    return descriptor;
  }

  private static boolean isProcessJson(IEditorInput input)
  {
    if (input instanceof IFileEditorInput)
    {
      return ProcessNameExtensions.isProcess(((IFileEditorInput)input).getFile());
    }
    return false;
  }

  private static boolean isProcess(IContentType content)
  {
    if (content != null && PROCESS_TYPE.equals(content.getId()))
    {
      return true;
    }
    return false;
  }

  private static boolean isProcessEditor(IEditorDescriptor descriptor)
  {
    if (descriptor != null && "ch.veltavan.glsp.eclipse.editor".equals(descriptor.getId()))
    {
      return true;
    }
    return false;
  }

  @Override
  public IEditorDescriptor overrideDefaultEditor(String fileName, IContentType content, IEditorDescriptor descriptor)
  {
    return descriptor;
  }

  @Override
  public IEditorDescriptor[] overrideEditors(IEditorInput input, IContentType content, IEditorDescriptor[] descriptors)
  {
    return descriptors;
  }

  @Override
  public IEditorDescriptor[] overrideEditors(String fileName, IContentType content, IEditorDescriptor[] descriptors)
  {
    return descriptors;
  }

}
