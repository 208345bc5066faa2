/*
 * Steers which editors the workbench proposes for files whose content type id equals JSON_TYPE, so
 * process, form and data class JSON files open in their own editors and those editors are hidden
 * for other JSON files. The three target descriptors are looked up once in the constructor. The
 * input-based overrideDefaultEditor swaps the proposed default, and overrideEditors filters the
 * open-with list. The file-name variants pass their argument through untouched.
 */
package ch.veltavan.ivy.designer.json.ui.editor;

import ch.veltavan.ivy.dialog.configuration.FormNameExtensions;
import ch.veltavan.ivy.process.rdm.ProcessNameExtensions;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;

import java.util.stream.Stream;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IEditorAssociationOverride;
import org.eclipse.ui.part.FileEditorInput;

public class JsonFileEditorOverride implements IEditorAssociationOverride
{
  private static final String FORM_EDITOR_ID = "ch.veltavan.ivy.dialog.form.ui.FormEditor"; //$NON-NLS-1$
  public static final String DATACLASS_EDITOR_ID = "ch.veltavan.ivy.designer.dataClasses.ui.editor.client.DataClassEditorClient"; //$NON-NLS-1$
  private static final String JSON_TYPE = "ch.veltavan.ivy.json.type"; //$NON-NLS-1$

  private final IEditorDescriptor processEditorDescriptor;
  private final IEditorDescriptor formEditorDescriptor;
  private final IEditorDescriptor dataclassEditorDescriptor;

  /**
   * Needs a running workbench, since the registry comes from PlatformUI; the descriptors are kept
   * in fields, so registry changes after construction are not seen.
   */
  public JsonFileEditorOverride()
  {
    IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
    processEditorDescriptor = editorReg.findEditor("ch.veltavan.glsp.eclipse.editor"); //$NON-NLS-1$
    formEditorDescriptor = editorReg.findEditor(FORM_EDITOR_ID);
    dataclassEditorDescriptor = editorReg.findEditor(DATACLASS_EDITOR_ID);
  }

  @Override
  public IEditorDescriptor overrideDefaultEditor(IEditorInput input, IContentType content,
      IEditorDescriptor descriptor)
  {
    if (!isJson(content))
    {
      return descriptor;
    }

    // Checks run in a fixed order, process before form before data class, so the first kind the
    // file matches wins. A proposed editor that already fits is kept; for example, a form file
    // proposed with a text editor gets formEditorDescriptor, while one proposed with the form
    // editor normally falls through to the final return.
    if (isProcessJson(input) && !isProcessEditor(descriptor))
    {
      return processEditorDescriptor;
    }
    else if (isFormJson(input) && !isFormEditor(descriptor))
    {
      return formEditorDescriptor;
    }
    else if (isDataClassJson(input) && !isDataClassEditor(descriptor))
    {
      return dataclassEditorDescriptor;
    }
    return descriptor;
  }

  private static boolean isProcessJson(IEditorInput input)
  {
    // Like the form and data class checks, any IFileEditorInput counts here.
    if (input instanceof IFileEditorInput fileInput)
    {
      return ProcessNameExtensions.isProcess(fileInput.getFile());
    }
    return false;
  }

  private static boolean isFormJson(IEditorInput input)
  {
    if (input instanceof IFileEditorInput fileInput)
    {
      return FormNameExtensions.isForm(fileInput.getFile());
    }
    return false;
  }

  private static boolean isDataClassJson(IEditorInput input)
  {
    if (input instanceof IFileEditorInput fileInput)
    {
      return DataClassFileExtensions.isDataClass(fileInput.getFile());
    }
    return false;
  }

  private static boolean isJson(IContentType content)
  {
    // A null content type counts as not JSON, so inputs of unknown type keep the proposed editor
    // or list.
    if (content == null || !JSON_TYPE.equals(content.getId()))
    {
      return false;
    }
    return true;
  }

  /**
   * Each of the three editor tests compares only the descriptor id and treats null as no match.
   */
  private static boolean isProcessEditor(IEditorDescriptor descriptor)
  {
    if (descriptor == null || !"ch.veltavan.glsp.eclipse.editor".equals(descriptor.getId())) //$NON-NLS-1$
    {
      return false;
    }
    return true;
  }

  private static boolean isFormEditor(IEditorDescriptor descriptor)
  {
    if (descriptor == null || !FORM_EDITOR_ID.equals(descriptor.getId()))
    {
      return false;
    }
    return true;
  }

  private static boolean isDataClassEditor(IEditorDescriptor descriptor)
  {
    if (descriptor == null || !DATACLASS_EDITOR_ID.equals(descriptor.getId()))
    {
      return false;
    }
    return true;
  }

  /**
   * Only a file name is known here, so no file can be tested against the three kinds and the
   * proposal is kept.
   */
  @Override
  public IEditorDescriptor overrideDefaultEditor(String fileName, IContentType content,
          IEditorDescriptor descriptor)
  {
    return descriptor;
  }

  @Override
  public IEditorDescriptor[] overrideEditors(IEditorInput input, IContentType content,
          IEditorDescriptor[] descriptors)
  {
    if (!isJson(content))
    {
      return descriptors;
    }

    // Each test uses the array as filtered by the step before. An editor is dropped only when it
    // is listed and the input is not its kind, so non-file inputs lose all three; for example, a
    // plain JSON file offered text, process and form editors keeps just the text editor.
    if (Stream.of(descriptors).anyMatch(JsonFileEditorOverride::isProcessEditor) && !isProcessJson(input))
    {
      descriptors = removeEditorDesriptor(descriptors, "ch.veltavan.glsp.eclipse.editor"); //$NON-NLS-1$
    }

    if (Stream.of(descriptors).anyMatch(JsonFileEditorOverride::isFormEditor) && !isFormJson(input))
    {
      descriptors = removeEditorDesriptor(descriptors, FORM_EDITOR_ID);
    }

    if (Stream.of(descriptors).anyMatch(JsonFileEditorOverride::isDataClassEditor)
            && !isDataClassJson(input))
    {
      descriptors = removeEditorDesriptor(descriptors, DATACLASS_EDITOR_ID);
    }
    return descriptors;
  }

  /**
   * Builds a new array in the original order, leaving out every descriptor whose id equals
   * editorId.
   */
  private static IEditorDescriptor[] removeEditorDesriptor(IEditorDescriptor[] descriptors, String editorId)
  {
    return Stream.of(descriptors)
      .filter(desc -> !desc.getId().equals(editorId))
      .toArray(IEditorDescriptor[]::new);
  }

  /**
   * As with the file-name default, there is no file to test, so the list is left as offered.
   */
  @Override
  public IEditorDescriptor[] overrideEditors(String fileName, IContentType content,
          IEditorDescriptor[] openWithEditorDescriptors)
  {
    return openWithEditorDescriptors;
  }
}
