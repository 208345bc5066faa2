/*
 * Compact HTTP method selector with two interchangeable views. One is a read-only combo listing
 * every RestClientCall.HttpMethod; the other is a bold button showing the selected method's name
 * on a background color from HttpMethodStyles. Every combo selection change copies the text and
 * color onto the button. staticMethod excludes one view from the grid layout and includes the
 * other, and RestMethodBinder uses the combo while the bound model is enabled and the button while
 * it is disabled.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.swt.layout.GridUtil;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.swt.SwtComboModelBinder;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class RestMethod extends Composite {
  public final ComboViewer cmbMethod;
  public final Button staticMethod;

  public RestMethod(Composite parent, int style) {
    super(parent, style);
    GridLayout composLayout = new GridLayout(1, true);
    composLayout.verticalSpacing = 0;
    composLayout.marginWidth = 0;
    composLayout.marginHeight = 0;
    this.setLayout(composLayout);
    cmbMethod = new ComboViewer(this, SWT.READ_ONLY);
    cmbMethod.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    cmbMethod.getCombo().setToolTipText("HTTP-Method");
    cmbMethod.setContentProvider(new ArrayContentProvider());
    cmbMethod.setInput(RestClientCall.HttpMethod.values());
    cmbMethod.addSelectionChangedListener(evt -> colorize());

    staticMethod = new Button(this, SWT.BORDER);
    staticMethod.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    // This is only the initial text. The background is first set by colorize on a selection
    // change.
    staticMethod.setText("GET");
    staticMethod.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    staticMethod.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
    var boldDescriptor = FontDescriptor.createFrom(staticMethod.getFont()).setStyle(SWT.BOLD);
    // The bold font is created here and disposed together with the button, because SWT fonts are
    // not freed automatically.
    var boldFont = boldDescriptor.createFont(getDisplay());
    staticMethod.setFont(boldFont);
    staticMethod.addDisposeListener(evt -> boldFont.dispose());
    // Starts in button mode until a binder chooses the mode from the model's enabled state.
    staticMethod(true);
  }

  private void colorize() {
    var method = cmbMethod.getCombo().getText();
    var styler = HttpMethodStyles.resolve(method);
    staticMethod.setText(method);
    staticMethod.setBackground(styler.bg);
  }

  public static class RestMethodBinder {

    public static void bind(UiComboModel<RestClientCall.HttpMethod> model, RestMethod widget) {
      // visibleChanged is left empty, so this binder takes no action when the model's visibility
      // changes.
      new SwtComboModelBinder.SwtComboBinder<>(model) {

        @Override
        protected void visibleChanged() {
        }
      }
      .to(widget.cmbMethod, null)
      .onEnableChange(() -> {
        widget.staticMethod(!model.isEnabled());
      });
      // Sets the initial mode from the current enabled state; the listener above handles later
      // changes.
      widget.staticMethod(!model.isEnabled());
    }
  }

  private void staticMethod(boolean b) {
    GridUtil.exclude(cmbMethod.getCombo(), b);
    GridUtil.exclude(staticMethod, !b);
    // layout(true, true) re-lays out all descendants so the swap between combo and button takes
    // effect.
    layout(true, true);
  }

}
