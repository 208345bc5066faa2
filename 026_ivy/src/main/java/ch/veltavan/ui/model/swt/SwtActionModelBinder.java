package ch.veltavan.ui.model.swt;

import ch.veltavan.ui.model.UiActionModel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Binds a {@link UiActionModel} to buttons and tool items: pressing one runs the action, and the
 * model's enablement and visibility are applied to it.
 */
public class SwtActionModelBinder extends SwtModelBinder<UiActionModel> {

  public static class SwtButtonBinder extends SwtValueControlBinder<SwtButtonBinder, UiActionModel, Button> {

    public SwtButtonBinder(UiActionModel model) {
      super(model);
    }

    @Override
    public SwtButtonBinder to(Button button) {
      super.to(button);
      button.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          model.run();
        }
      });
      return this;
    }

    @Override
    protected void updateUiFromModel() {
      // an action has no value to show
    }
  }

  public static class SwtToolItemBinder extends SwtValueControlBinder<SwtToolItemBinder, UiActionModel, ToolItem> {

    public SwtToolItemBinder(UiActionModel model) {
      super(model);
    }

    @Override
    public SwtToolItemBinder to(ToolItem item) {
      super.to(item);
      item.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          model.run();
        }
      });
      return this;
    }

    @Override
    protected void updateUiFromModel() {
      // an action has no value to show
    }
  }

  public SwtActionModelBinder(UiActionModel model) {
    super(model);
  }

  public SwtButtonBinder to(Button button) {
    return new SwtButtonBinder(model).to(button);
  }

  public SwtToolItemBinder to(ToolItem item) {
    return new SwtToolItemBinder(model).to(item);
  }

}
