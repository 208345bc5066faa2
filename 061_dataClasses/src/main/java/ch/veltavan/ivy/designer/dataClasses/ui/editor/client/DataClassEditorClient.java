/*
 * Web-based editor for data class files. During init, an input that resolves to a data class file
 * is replaced by a plain FileEditorInput for that file; any other input is passed through as
 * given. After the base init, the part name is set from the loaded data model's storage name with
 * the data class extension removed. The editor context comes from DataClassEditorClientContext.
 * The static getDataClassSourceFile test is also used by the matching strategy and the editor
 * association override.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.client;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;
import ch.veltavan.ivy.designer.ui.editor.WebBasedEditor;
import ch.veltavan.ivy.designer.ui.lsp.editor.FileEditorContext;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.FileEditorInput;

public class DataClassEditorClient extends WebBasedEditor<DataClassEditorDataContext>
{
  /**
   * The workbench editor registry finds this editor by this id, as
   * GeneratedJavaSourceEditorAssociationOverride does.
   */
  public static final String ID = "ch.veltavan.ivy.designer.dataClasses.ui.editor.client.DataClassEditorClient";

  @Override
  public Class<? extends IResourceDataModelProvider<?,?>> getProvider()
  {
    return IDataClassManager.class;
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    Optional<IFile> file = getDataClassSourceFile(input);
    // The input is normalized before super.init, so the base editor only ever works with the
    // rewrapped file input.
    IEditorInput editIn = file.map(f -> (IEditorInput)new FileEditorInput(f)).orElse(input);
    super.init(site, editIn);
    
    // Read after super.init has received the input. For example, a storage named "Person" plus the
    // data class extension gives the part name "Person".
    IDataClass rdm = getDataModel();
    String shortName =  DataClassFileExtensions.removeDataClassFileExtension(rdm.getStorage().getName());
    setPartName(shortName);
  }

  @Override
  protected FileEditorContext<DataClassEditorDataContext> setupContext(IEditorInput input)
  {
    return new DataClassEditorClientContext(getEditorFile(input));
  }

  /**
   * Package-visible and static so the matching strategy and association override apply the same
   * test; returns the input's file only when DataClassFileExtensions accepts it as a data class,
   * otherwise empty.
   */
  static Optional<IFile> getDataClassSourceFile(IEditorInput input)
  {
    IFile fileToOpen = ResourceUtil.getFile(input);
    if ( DataClassFileExtensions.isDataClass(fileToOpen))
    {
      return Optional.of(fileToOpen);
    }
    return Optional.empty();
  }
  
  @Override
  public IDataClass getDataModel()
  {
    return (IDataClass)super.getDataModel();
  }
  
}
