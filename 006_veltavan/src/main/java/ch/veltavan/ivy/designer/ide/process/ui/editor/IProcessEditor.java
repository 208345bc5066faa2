package ch.veltavan.ivy.designer.ide.process.ui.editor;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Helpers for opening process files in the process editor and for reaching the editor that is
 * currently active.
 */
public interface IProcessEditor
{

  Logger LOGGER = Logger.getPackageLogger(IProcessEditor.class);
  
  /**
   * Selects and focuses the graphical representation of a given {@code elementId}.
   * 
   * <code>
   *   IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindow(0).getActivePage();
   *   IEditorPart activeEditor = page.getActiveEditor();
   *   if (activeEditor instanceof IProcessEditor)
   *   {
   *     IProcessEditor processEditor = (IProcessEditor) activeEditor;
   *     processEditor.selectElement("68A4621A8C98E383-f1-f6");
   *   }
   * </code>
   * 
   * @param elementId to focus
   */
  void selectElement(String elementId);
  
  /**
   * @return the current selection in the editor canvas.
   */
  ISelection currentSelection();
  
  /**
   * Returns null when the active editor is not a process editor, and also when no editor is
   * active, because instanceof is false for null.
   */
  static IProcessEditor activeProcessEditor()
  {
    IEditorPart editor = EclipseUiUtil.getActiveEditor();
    if (editor instanceof IProcessEditor processEditor)
    {
      return processEditor;
    }
    return null;
  }
  
  /**
   * Opens a process editor for a given {@code file}.
   * For details of different ids, see {@link PID}.
   *
   * @param page a workbench page
   * @param file the file to open in an editor
   * @param processElementId the id of the element of the process to select in the editor
   */
  public static void openProcessEditor(IWorkbenchPage page, IFile file, String processElementId)
  {
    try
    {
      // Passes a fixed editor id, so the file opens in that editor whatever editor is associated
      // with it by default.
      IEditorPart processEditor = IDE.openEditor(page, new FileEditorInput(file),
              "ch.veltavan.glsp.eclipse.editor");
      // Only an editor that implements this interface can select the element; any other part stays
      // open with no selection.
      if (processEditor instanceof IProcessEditor)
      {
        ((IProcessEditor)processEditor).selectElement(processElementId);
      }
    }
    catch (PartInitException ex)
    {
      // Failures are only logged, so callers are not told whether the editor opened.
      LOGGER.error("Cannot open process editor", ex);
    }
  }

  /**
   * Opens a process editor for a given {@code file}.
   * For details of different ids, see {@link PID}.
   * 
   * @param workbenchPartSite the part site whose page is used to open the editor
   * @param file the file to open in an editor
   * @param processElementId the id of the element of the process to select in the editor
   */
  public static void openProcessEditor(IWorkbenchPartSite workbenchPartSite, IFile file, String processElementId)
  {
    openProcessEditor(workbenchPartSite.getPage(), file, processElementId);
  }

  public static void openProcessEditor(IWorkbenchPartSite workbenchPartSite, IFile file, PID processElementId)
  {
    // The PID overloads all delegate through the raw PID string.
    openProcessEditor(workbenchPartSite, file, processElementId.getRawPid());
  }
  
  public static void openProcessEditor(IWorkbenchPage page, IFile file, PID processElementId)
  {
    openProcessEditor(page, file, processElementId.getRawPid());
  }
  
  public static void openProcessEditor(IWorkbenchPage page, PID pid)
  {
    // The process is looked up by the GUID part of the PID, and the element is then found by its
    // full PID in that process's model.
    IProcess process = IProcessManager.instance().findProcess(pid.getProcessGuid());
    BaseElement element = process.getModel().search().pid(pid).findOneDeep();
    openProcessEditor(page, element);
  }
  
  public static void openProcessEditor(IWorkbenchPage page, BaseElement element)
  {
    // The file to open is the root process's file, so an element inside a nested part still opens
    // its top-level process.
    ch.veltavan.ivy.process.model.Process rootProcess = element.getRootProcess();
    IProcess processResource = ProcessNavigationUtil.getProcess(rootProcess);
    // The process resource is cast to IFile, so it has to be a file.
    openProcessEditor(page, (IFile)processResource.getResource(), element.getPid());
  }
}
