/*
 * Binds a mapping tree table to a UiMappingTreeTableModel, optionally together with its filter
 * text and its "only show inscripted" toggle. The inner binder sets the tree structure suppliers
 * and binds the attribute, type and expression columns. It then pushes the root node, the
 * validation state and the script context into the table, and writes the table's root back into
 * the model on each table change. The filter field and the toggle flow only from the UI into the
 * model here.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyScriptInscriptionTreeNode;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeTable;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeTableWithFilter;
import ch.veltavan.ivy.ui.model.UiIvyScriptTreeNodeTreeTableModel;
import ch.veltavan.ivy.ui.model.UiMappingTreeTableModel;
import ch.veltavan.ui.model.swt.SwtBinder;
import ch.veltavan.ui.model.swt.SwtValueControlBinder;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class MappingTreeTableModelBinder {

  public static class MappingTreeTableBinder extends
      SwtValueControlBinder<MappingTreeTableBinder, UiIvyScriptTreeNodeTreeTableModel, MappingTreeTable> {

    public MappingTreeTableBinder(UiIvyScriptTreeNodeTreeTableModel model) {
      super(model);
    }

    @Override
    protected MappingTreeTableBinder to(MappingTreeTable mappingTreeTable) {
      super.to(mappingTreeTable);
      // The tree suppliers are installed before valueChanged fills in the root item.
      mappingTreeTable.withTreeStructureProviders(model.getParentSupplier(), model.getChildrenSupplier());
      var binder = new SwtBinder();
      binder.bind(model.attributeColumnModel).to(mappingTreeTable.attributeColumn);
      binder.bind(model.typeColumnModel).to(mappingTreeTable.typeColumn);
      binder.bind(model.expressionColumnModel).to(mappingTreeTable.expressionColumn);
      mappingTreeTable.addChangeListener(this::uiChanged);
      valueChanged();
      return this;
    }

    @Override
    protected void updateUiFromModel() {
      ui.setRootItem((IvyScriptInscriptionTreeNode) model.getRoot());
      validationChanged();
      // Only input variables reach the table's script model, unlike the code editor, which also
      // receives the output variables.
      IvyScriptEditorModelSynchronizer.synchronizeForMappingTree(ui.scriptModel, model.scriptModel);
    }

    @Override
    protected void validationChanged() {
      ui.setValidationState(model.getValidationState());
    }

    private void uiChanged() {
      updateModelFromUi(() -> model.setRoot((IvyScriptInscriptionTreeNode) ui.getRootItem()));
    }

  }

  private UiMappingTreeTableModel model;

  public MappingTreeTableModelBinder(UiMappingTreeTableModel model) {
    this.model = model;
  }

  public void to(MappingTreeTable mappingTreeTable) {
    // Only the tree table part of the model is bound here. filterModel and
    // showInscriptedNodesOnlyModel are used only by the overload below.
    new MappingTreeTableBinder(model.treeTableModel).to(mappingTreeTable);
  }

  public void to(MappingTreeTableWithFilter mappingTreeTable) {
    to(mappingTreeTable.table);
    SwtBinder swtBinder = new SwtBinder();
    swtBinder.bind(model.filterModel).to(mappingTreeTable.filterText);
    mappingTreeTable.buttons.onlyShowInscripted.addPropertyChangeListener(new IPropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent event) {
        // Only the "checked" property is forwarded. A change to the model's checked state is not
        // pushed back to the button here.
        if(event.getProperty().equals("checked")) {
          model.showInscriptedNodesOnlyModel.setChecked((Boolean) event.getNewValue());
        }
      }
    });
  }

}
