/*
 * Eclipse editor for a case map resource data model, backed by the case map RDM manager as
 * provider. createPartControl builds the CaseMapEditorUi, installs a selection provider holding
 * the data model and titles the tab after the file. Refresh, animation, clearing and focus are
 * delegated to that UI, so they need createPartControl to have run first.
 */
package ch.veltavan.ivy.designer.casemap.ui.editor;

import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.casemap.runtime.restricted.event.CaseMapRuntimeEvent;
import ch.veltavan.ivy.designer.process.ui.editor.IvyDefaultSelectionProvider;
import ch.veltavan.ivy.designer.ui.editor.AbstractResourceDataModelEditor;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class CaseMapEditor extends AbstractResourceDataModelEditor
{

  public static final String ID = "ch.veltavan.ivy.designer.casemap.ui.editor.CaseMapEditor";
  private CaseMapEditorUi ui;

  @Override
  public ICaseMap getDataModel()
  {
    // The cast relies on the provider from getProvider yielding ICaseMap data models.
    return (ICaseMap) super.getDataModel();
  }

  @Override
  public void doRefresh(Object hint)
  {
    // Only a null hint rebuilds the model in the UI; other hints are ignored.
    if (hint == null)
    {
      ui.initCaseMapModel();
    }
  }

  @Override
  public void doSave()
  {
    super.doSave();
    // Fired after saving so the workbench updates the editor's dirty marker.
    this.fireDirtyStateChanged();
  }

  @Override
  public Class<? extends IResourceDataModelProvider<?, ?>> getProvider()
  {
    return ICaseMapRdmManager.class;
  }

  @Override
  public void createPartControl(Composite parent)
  {
    // Created first because every later method dereferences ui.
    ui = new CaseMapEditorUi(parent, this);
    getSite().setSelectionProvider(createSelectionProvider());
    setPartName(getDataModel().getFilename().getSimpleName());
  }

  public void handle(CaseMapRuntimeEvent event)
  {
    ui.animate(event);
  }

  public void clearAnimation()
  {
    ui.clearAnimation();
  }

  private IvyDefaultSelectionProvider createSelectionProvider()
  {
    IvyDefaultSelectionProvider selectionProvider = new IvyDefaultSelectionProvider();
    // The selection is the whole data model as a single element.
    selectionProvider.setSelection(new StructuredSelection(getDataModel()));
    return selectionProvider;
  }

  @Override
  public void setFocus()
  {
    ui.setFocus();
  }

}
