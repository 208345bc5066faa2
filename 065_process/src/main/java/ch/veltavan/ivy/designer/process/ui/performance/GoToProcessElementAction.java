/*
 * Lets the performance view jump from a selected execution statistic to its element in the process
 * editor. The action starts disabled and is enabled whenever the selection is non-empty; run then
 * maps the first selected statistic's element to its process model and opens that process's file,
 * passing the element id.
 */
package ch.veltavan.ivy.designer.process.ui.performance;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IProcessElementExecutionStatistic;
import ch.veltavan.ivy.bpm.exec.restricted.ExecutionModelToProcessApiService;
import ch.veltavan.ivy.designer.ide.process.ui.editor.IProcessEditor;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.actions.SelectionProviderAction;

/** 
 * Performance view action
 *  - Go to process element
 */
public class GoToProcessElementAction extends SelectionProviderAction {

  /**
   * Supplies the workbench site that the editor is opened from.
   */
  private final ProcessEnginePerformanceView m_performanceView;

  public GoToProcessElementAction(ProcessEnginePerformanceView performanceView, ISelectionProvider provider) {
    super(provider, "Go to process element");
    setImageDescriptor(ImageDescriptor.createFromImage((Image) IconFactory.get().getElementInto(Size.SIZE_16)));
    setToolTipText("Go to process element");
    m_performanceView = performanceView;
    setEnabled(false);
  }

  @Override
  public void selectionChanged(IStructuredSelection selection) {
    setEnabled(!selection.isEmpty());
  }
  
  @Override
  public void run() {
    // Only the first selected entry is used, and it must be a statistic, since the cast is
    // unchecked.
    IProcessElementExecutionStatistic entry = (IProcessElementExecutionStatistic)getStructuredSelection().getFirstElement();
    if (entry==null) {
      return;
    }
    IProcessElement processElement = entry.getProcessElement();
    if (processElement==null) {
      return;
    }
    
    ExecutionModelToProcessApiService executionModelToProcessApiService = new ExecutionModelToProcessApiService();
    // Each lookup step may yield null, e.g. an element with no matching process model; the action
    // then does nothing and shows no message.
    IProcess process = executionModelToProcessApiService.getProcessResourceDataModelFor(processElement);
    if (process == null) {
      return;
    }
    IProcessEditor.openProcessEditor(m_performanceView.getSite(), (IFile)process.getResource(), processElement.getId());
  }
}
