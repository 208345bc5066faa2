/*
 * Decides which editors the workbench offers for an input, so that one configured editor is
 * offered only for config data model resources. Both input-based hooks first check whether that
 * editor is involved at all. They then ask isDataModelResource, which passes the input's file to
 * ConfigDataModel together with the configured file name. For other inputs the default editor is
 * swapped for the first registry editor of the stored extension, and the editor is dropped from
 * the candidate list. The file-name-only hooks return their argument unchanged.
 */
package ch.veltavan.ivy.designer.configuration;

import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;

import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IEditorAssociationOverride;

/**
 * Overrides the editor association so that the given config editor is only
 * offered for config data model resources.
 */
public class AbstractConfigEditorAssociationOverride implements IEditorAssociationOverride
{
  private final String editorId;
  private final String fileNameWithExtension;
  private final String fileExtension;

  public AbstractConfigEditorAssociationOverride(String editorIdToOverride, String fileNameWithExtension) {
    // Derives the extension from the text after the first dot, so "databases.yaml" yields ".yaml".
    this(editorIdToOverride, fileNameWithExtension, "."+StringUtils.substringAfter(fileNameWithExtension, ".") );
  }
  public AbstractConfigEditorAssociationOverride(String editorIdToOverride, String fileNameWithExtension, String extension) {
    this.editorId = editorIdToOverride;
    this.fileNameWithExtension = fileNameWithExtension;
    this.fileExtension = extension;
  }

  @Override
  public IEditorDescriptor overrideDefaultEditor(IEditorInput editorInput, IContentType contentType,
          IEditorDescriptor editor)
  {
    // A null default, or a default with another id, is passed through untouched.
    if (editor == null || !editorId.equals(editor.getId()))
      return editor;

    if (!isDataModelResource(editorInput))
    {
      // When the registry returns no editors for the extension, the configured editor is kept even
      // for a foreign file.
      IEditorDescriptor[] editors = PlatformUI.getWorkbench()
              .getEditorRegistry().getEditors(fileExtension);
      if (editors.length > 0)
        return editors[0];
    }
    return editor;
  }

  private boolean isDataModelResource(IEditorInput input)
  {
    if (input instanceof IFileEditorInput)
    {
      IFile file = ((IFileEditorInput) input).getFile();
      // The configured file name is passed on so the data model can match its own resource.
      return ConfigDataModel.isConfigDataModelResource(file, fileNameWithExtension);
    }
    // Inputs that are not workspace files count as foreign, so the editor is replaced or removed
    // for them.
    return false;
  }

  @Override
  public IEditorDescriptor overrideDefaultEditor(String fileName,
          IContentType contentType, IEditorDescriptor editorDescriptor)
  {
    return editorDescriptor;
  }

  @Override
  public IEditorDescriptor[] overrideEditors(IEditorInput editorInput, IContentType contentType,
          IEditorDescriptor[] editors)
  {
    // If the configured editor is not among the candidates, the array is returned as given.
    if (!Stream.of(editors).anyMatch(ed -> ed.getId().equals(editorId)))
      return editors;

    if (!isDataModelResource(editorInput))
    {
      editors = removeEditorDesriptor(editors, editorId);
    }
    return editors;
  }

  private static IEditorDescriptor[] removeEditorDesriptor(IEditorDescriptor[] editors, String descriptorToRemove)
  {
    // Builds a new array without any descriptor whose id matches, and keeps the order of the rest.
    return Stream.of(editors)
            .filter(ed -> !ed.getId().equals(descriptorToRemove))
            .toArray(IEditorDescriptor[]::new);
  }

  @Override
  public IEditorDescriptor[] overrideEditors(String fileName, IContentType contentType, IEditorDescriptor[] editors)
  {
    return editors;
  }

}
