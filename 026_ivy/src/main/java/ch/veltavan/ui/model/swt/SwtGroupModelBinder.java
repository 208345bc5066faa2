package ch.veltavan.ui.model.swt;

import ch.veltavan.ui.model.UiGroupModel;

import org.eclipse.swt.widgets.Control;

/**
 * Binds a {@link UiGroupModel} to a control, mostly a composite: the model's enablement and
 * visibility are applied to it.
 */
public class SwtGroupModelBinder extends SwtModelBinder<UiGroupModel> {

  public static class SwtGroupBinder extends SwtValueControlBinder<SwtGroupBinder, UiGroupModel, Control> {

    public SwtGroupBinder(UiGroupModel model) {
      super(model);
    }

    @Override
    public SwtGroupBinder to(Control control) {
      return super.to(control);
    }

    @Override
    protected void updateUiFromModel() {
      // a group has no value to show
    }
  }

  public SwtGroupModelBinder(UiGroupModel model) {
    super(model);
  }

  public SwtGroupBinder to(Control control) {
    return new SwtGroupBinder(model).to(control);
  }

}
