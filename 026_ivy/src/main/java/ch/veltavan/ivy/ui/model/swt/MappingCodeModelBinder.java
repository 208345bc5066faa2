/*
 * Binds a combined mapping tree and script editor widget to its model by handing each part to its
 * own binder from IvySwtBinder. The outer class only holds the model. Each call to to builds a new
 * inner binder and attaches it.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeWithCode;
import ch.veltavan.ivy.ui.model.UiMappingCodeModel;
import ch.veltavan.ui.model.swt.SwtValueControlBinder;

public class MappingCodeModelBinder {

  private UiMappingCodeModel model;

  private static class MappingTreeAndCodeBinder extends SwtValueControlBinder<MappingTreeAndCodeBinder, UiMappingCodeModel, MappingTreeWithCode> {

    public MappingTreeAndCodeBinder(UiMappingCodeModel model) {
      super(model);
    }

    @Override
    public MappingTreeAndCodeBinder to(MappingTreeWithCode mappingTreeAndCode) {
      super.to(mappingTreeAndCode);
      // The sub-binders are attached after the outer control is bound, and this binder keeps no
      // reference to them.
      IvySwtBinder binder = new IvySwtBinder();
      binder.bind(model.getMappingTreeTableModel()).to(mappingTreeAndCode.mappings);
      binder.bind(model.getScriptEditorModel()).to(mappingTreeAndCode.scriptEditor);
      return this;
    }

    @Override
    protected void updateUiFromModel() {
      // Binders for mappings and script editor updates their uis themselves.
    }

  }

  public MappingCodeModelBinder(UiMappingCodeModel model) {
    this.model = model;
  }

  public void to(MappingTreeWithCode mappingTreeAndCode) {
    new MappingTreeAndCodeBinder(model).to(mappingTreeAndCode);
  }

}
