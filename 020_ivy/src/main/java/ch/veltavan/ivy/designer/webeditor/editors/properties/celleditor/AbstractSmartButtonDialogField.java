/*
 * Provides a labelled single-line text field with a row of smart buttons beside it, for a property
 * form. doFillIntoGrid emits three controls: a required-marker label, the label, and a bordered
 * composite that holds the text control and a SmartButtonGroup, which subclasses fill through
 * createSmartButtons. Typing updates fText and marks the edit pending, and Enter or focus loss
 * then applies it once. setTextWithoutUpdate and insertText detach the modify listener while they
 * write, so they do not re-enter the typing path.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor;

import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.SmartButtonGroup;
import ch.veltavan.ivy.designer.webeditor.swt.widget.PromptInputText;

import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogFieldBase;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.ISupportTextValue;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.LayoutUtil;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractSmartButtonDialogField extends DialogFieldBase implements ISupportTextValue {
	private static final int COLUMNS_OF_BASE_CONTROLS = 2;

	private static final int NUMBER_OF_COLUMNS = 3;
	private String fText;
	private PromptInputText fTextControl;
	private ModifyListener fModifyListener;
	/**
	 * Set by each typed edit and cleared when the edit is applied or the text is replaced in code,
	 * so Enter and focus loss apply a run of edits at most once.
	 */
	private boolean fPending = false;

	public AbstractSmartButtonDialogField(IPropertyPageDescriptor attribute) {
		fText = ""; //$NON-NLS-1$
		setLabelText(attribute.getLabel());
		setToolTip(attribute.getDescription());
	}

	@Override
	public Control[] doFillIntoGrid(FormToolkit kit, Composite parent, int nColumns) {
		// Checked first because the custom control spans the columns left after the two labels.
		assertEnoughColumns(nColumns);

		Control requiredLabel = getRequiredLabelControl(kit, parent);
		requiredLabel.setLayoutData(gridDataForLabel(1));
		Control label = getLabelControl(kit, parent);
		label.setLayoutData(gridDataForLabel(1));
		Composite customControl = getCustomControl(parent);
		setLayout(customControl, nColumns);

		return new Control[] {
				requiredLabel,
				label,
				customControl
		};
	}

	private void setLayout(Composite control, int nColumns) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		// Inside the composite, two columns place the text control and the button group side by
		// side.
		gridLayout.numColumns = COLUMNS_OF_BASE_CONTROLS;
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// The two label columns are subtracted from the parent's count: with nColumns 3 the
		// composite spans 1 column, and with 5 it spans 3.
		gridData.horizontalSpan = nColumns - COLUMNS_OF_BASE_CONTROLS;
		control.setLayout(gridLayout);
		control.setLayoutData(gridData);
	}

	private Composite getCustomControl(Composite parent) {
		Composite textAndButtonControl = new Composite(parent, SWT.BORDER);
		fTextControl = getTextControl(textAndButtonControl);
		SmartButtonGroup smartActionsGroup = new SmartButtonGroup(textAndButtonControl);
		// The button group and the composite copy the text background, so the bordered box reads
		// as one field.
		smartActionsGroup.setBackground(fTextControl.getBackground());
		createSmartButtons(smartActionsGroup);
		textAndButtonControl.setBackground(fTextControl.getBackground());
		return textAndButtonControl;

	}

	protected abstract void createSmartButtons(SmartButtonGroup buttonGroup);

	protected PromptInputText getTextControl(Composite parent) {
		// Built lazily and rebuilt only when missing or disposed, so a live text control is
		// reused. A new widget is seeded from the current fText.
		if (fTextControl == null || fTextControl.isDisposed()) {
			assertCompositeNotNull(parent);
			fModifyListener = this::doModifyText;
			fTextControl = new PromptInputText(parent, SWT.SINGLE);
			fTextControl.setText(fText);
			fTextControl.setFont(parent.getFont());
			fTextControl.addModifyListener(fModifyListener);
			fTextControl.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					doFocusLost(e);
				}
			});
			fTextControl.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					doKeyReleased(e);
				}
			});
			fTextControl.setEnabled(isEnabled());
			fTextControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			fTextControl.setToolTipText(getToolTip());
		}
		return fTextControl;
	}

	@Override
	public int getNumberOfControls() {
		return NUMBER_OF_COLUMNS;
	}

	public boolean setFocus() {
		if (isOkToUse(fTextControl)) {
			fTextControl.setFocus();
		}
		return true;
	}

	public void setText(String text) {
		setTextWithoutUpdate(text);
		dialogFieldChangedAndApplied();
	}

	@Override
	public String getText() {
		return fText;
	}

	@Override
	public void setTextWithoutUpdate(String text) {
		fPending = false;
		fText = (text != null) ? text : ""; //$NON-NLS-1$
		if (isOkToUse(fTextControl)) {
			// The listener is removed around the write, so setting the widget neither marks the
			// edit pending nor reports a change.
			fTextControl.removeModifyListener(fModifyListener);
			fTextControl.setText(fText);
			fTextControl.addModifyListener(fModifyListener);
		}
	}

	@Override
	public void handleGrabHorizontal() {
		LayoutUtil.setGrabHorizontal(fTextControl, true);
	}

	protected static GridData gridDataForLabel(int span) {
		GridData gd = new GridData(SWT.NONE);
		gd.horizontalSpan = span;
		return gd;
	}

	@Override
	protected void updateEnableState() {
		super.updateEnableState();
		if (isOkToUse(fTextControl)) {
			fTextControl.setEnabled(isEnabled());
		}
	}

	private void doKeyReleased(KeyEvent e) {
		// Only Enter after an unapplied edit applies it. Other keys, or Enter with nothing
		// pending, do nothing.
		if (e.character == '\r' && fPending) {
			fPending = false;
			dialogFieldApplied();
			return;
		}
	}

	private void doFocusLost(FocusEvent e) {
		if (fPending) {
			fPending = false;
			dialogFieldApplied();
		}
	}

	private void doModifyText(ModifyEvent e) {
		if (isOkToUse(fTextControl)) {
			fText = fTextControl.getText();
		}

		fPending = true;
		dialogFieldChanged();
	}

	/**
	 * Inserts at the widget's caret or selection, then reports both the change and the apply at
	 * once and leaves nothing pending. It does nothing when the text control is not usable.
	 */
	public void insertText(String value) {
		if (isOkToUse(fTextControl)) {
			fTextControl.removeModifyListener(fModifyListener);
			fTextControl.insert(value);
			fTextControl.addModifyListener(fModifyListener);
			fText = fTextControl.getText();
			fPending = false;
			dialogFieldChanged();
			dialogFieldApplied();
		}
	}

	public void selectAll() {
		fTextControl.selectAll();
	}
}
