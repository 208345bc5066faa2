/*
 * Editor part for a data class. The init method first redirects an input that points at a Java
 * source file to the matching data class source file, then names the tab after the class.
 * createPartControl chooses an entity control or a plain data class control. doRefresh, doSave and
 * setFocus all forward to that control, so they depend on createPartControl having set it. Saving
 * wraps the superclass save between the control's preSave and postSave.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.designer.ui.editor.AbstractResourceDataModelEditor;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.scripting.dataclass.DataClassSourceUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings("restriction")
public class DataClassEditor extends AbstractResourceDataModelEditor
{
  public static final String ID = "ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditor";
  private static final Logger LOGGER = Logger.getPackageLogger(DataClassEditorControl.class);
  private DataClassEditorControl control;

  @Override
  public IDataClass getDataModel()
  {
    return (IDataClass) super.getDataModel();
  }
  
  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    // The conversion runs before super.init so that the superclass is initialised with the data
    // class file and not with the Java file.
    input = toDataClassEditorInput(input);
    super.init(site, input);
    // The tab takes the class's simple name only when the storage is a workspace resource;
    // otherwise the name set by the superclass stays.
    if (getDataModel().getStorage().isResource())
    {
      setPartName(getDataModel().getSimpleName());
    }
  }

  /**
   * Returns the input unchanged unless getDataClassSourceFile finds a data class file for it, in
   * which case a new FileEditorInput on that file is returned.
   */
  protected static IEditorInput toDataClassEditorInput(IEditorInput input)
  {
    Object result = input;
    IFile dataClassSourceFile = getDataClassSourceFile((IEditorInput) result);
    if (dataClassSourceFile != null)
    {
      result = new FileEditorInput(dataClassSourceFile);
    }
    return (IEditorInput) result;
  }

  /**
   * Returns null when the input is not backed by a workspace file, when the file's extension is
   * not "java", or when DataClassSourceUtil returns null.
   */
  protected static IFile getDataClassSourceFile(IEditorInput input)
  {
    IFile fileToOpen = ResourceUtil.getFile(input);
    if (fileToOpen != null)
    {
      if (fileToOpen.getFileExtension().equals("java"))
      {
        IFile dataClassSourceFile = DataClassSourceUtil.getDataClassSourceFile(fileToOpen);
        return dataClassSourceFile;
      }
    }
    return null;
  }
  
  @Override
  public void createPartControl(Composite parent)
  {
    try
    {
      IProject project = getDataModel().getStorage().getProject();
      IIvyProject ivyProject = IIvyProjectManager.instance().getIvyProject(project);
      // The project lookup result is checked only when assertions are enabled.
      assert (ivyProject != null) : "must not be null";

      // Entity classes get the entity control and the entity icon as title image; other classes
      // keep the default title image.
      if (getDataModel().isEntityClass())
      {
        control = new EntityClassEditorControl(parent, this, getDataModel());
        setTitleImage((Image) IconFactory.get().getIvyEntityClass16());
      }
      else
      {
        control = new DataClassEditorControl(parent, this, getDataModel());
      }
      getSite().setSelectionProvider(new DataClassEditorSelectionProvider(this));
    }
    catch (Exception ex)
    {
      // Any failure while building the controls is logged and shown in a dialog instead of being
      // thrown on to the workbench.
      LOGGER.error("error in  createPartControl", ex);
      SwtCommonDialogs.openBugDialog(getSite().getShell(), "Could not create editor", ex);
    }
  }

  @Override
  public void doRefresh(Object hint)
  {
    // Nothing is done once the control's widgets are disposed; otherwise the control is first
    // handed the current data model so that it refreshes against what getDataModel returns now.
    if (!control.isDisposed())
    {
      control.setDataClass(getDataModel());
      control.refresh();
    }
  }

  @Override
  public Class<? extends IResourceDataModelProvider<?, ?>> getProvider()
  {
    return IDataClassManager.class;
  }

  @Override
  public void doSave(IProgressMonitor monitor)
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    control.preSave();
    // The finally block runs postSave even when the superclass save throws, so every preSave is
    // matched by a postSave.
    try
    {
      super.doSave(monitor);
    }
    finally
    {
      control.postSave();
    }
  }

  @Override
  public void setFocus()
  {
    control.setFocus();
    // Each focus change also refreshes the control from the data model, passing no hint.
    doRefresh(null);
  }
}
