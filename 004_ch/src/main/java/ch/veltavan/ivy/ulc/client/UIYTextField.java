/*
 * Text field widget that computes its own validity, pushes it to registered enabling targets, and
 * also serves as a table cell renderer and editor. Validity needs three things: a mandatory field
 * must have text, no server-side error may be stored, and, when a data type is set, the text must
 * convert through it. A disabled field always counts as valid. Every text, data type, mandatory or
 * enabled change recomputes this. Conversions run between UIYErrorManagerFocusHandler set and
 * reset calls, so errors are tied to this text component.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.IValidatorManager;
import ch.veltavan.ivy.ulc.client.validation.UIYErrorManagerFocusHandler;
import ch.veltavan.ivy.ulc.client.validation.UIYValidator;
import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;
import ch.veltavan.ivy.ulc.shared.validation.SharedValidationConstants;
import ch.veltavan.ulc.vwidget.client.UIVTextField;

import com.solvozo.base.client.IRendererComponent;
import com.solvozo.base.client.UISession;
import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.IDataType;
import com.solvozo.base.client.datatype.UIAbstractErrorManager;
import com.solvozo.base.client.datatype.UIDataType;
import com.solvozo.base.client.datatype.UINumberDataType;
import com.solvozo.base.client.datatype.UIPercentDataType;
import com.solvozo.base.client.tabletree.TableTreeCellRenderer;
import com.solvozo.base.client.util.IEnablingTarget;
import com.solvozo.base.shared.ErrorCodes;
import com.solvozo.base.shared.ErrorObject;
import com.solvozo.base.shared.ICallable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;
import javax.swing.tree.TreeCellRenderer;

public class UIYTextField extends UIVTextField implements IErrorStateWidget, IRendererComponent, TableCellRenderer {
  private boolean fSelectAllOnFocusGained = false;
  private String fValidationErrorMessage;
  private ErrorObject fServerSideError;
  private boolean fMandatory;
  private JLabel fRenderer;
  private IValidatorManager fValidationManager;
  private TableCellEditor fTableEditor;

  /**
   * Registers the basic text component as the one being validated while the inherited conversion
   * runs. It is cleared in finally, so an exception cannot leave it set.
   */
  @Override
  public void setValue(Object value) {
    UIYErrorManagerFocusHandler.setCurrentValidatedComponent(getBasicTextComponent());
    try {
      super.setValue(value);
    }
    finally {
      UIYErrorManagerFocusHandler.resetCurrentValidatedComponent();
    }
  }

  @Override
  protected void updateToModel(boolean displayFormattedValue) {
    UIYErrorManagerFocusHandler.setCurrentValidatedComponent(getBasicTextComponent());
    try {
      super.updateToModel(displayFormattedValue);
    }
    finally {
      UIYErrorManagerFocusHandler.resetCurrentValidatedComponent();
    }
  }

  /**
   * Gaining focus re-renders the text through startEditing. The server is told only about
   * permanent focus gains, not temporary ones.
   */
  public void focusGained(FocusEvent e) {
    fInFocus = true;
    startEditing();
    if (!e.isTemporary()) {
      fireFocusGainedULC();
    }
  }

  @Override
  protected void postInitializeState() {
    super.postInitializeState();

    // One label per widget; getTableCellRendererComponent draws every cell into it.
    fRenderer = new JLabel();

    addActionKeyStrokeListener();
  }

  /**
   * The three actions share one flag: pressing the keypad decimal key sets it, releasing the key
   * clears it, and the typed '.' action reads it in between. The instanceof check installs them
   * only when the '.' binding is not already this action, so a keymap used by several fields gets
   * them once. That is why the '.' action finds its field from the event instead of holding this
   * one.
   */
  private void addActionKeyStrokeListener() {
    AtomicBoolean decimalPressed = new AtomicBoolean(false);
    Keymap keymap = getBasicTextField().getKeymap();
    if (!(keymap.getAction(KeyStroke.getKeyStroke('.')) instanceof UIYTextField.ReplaceFrenchDecimalSeparatorAction)) {
      keymap.addActionForKeyStroke(KeyStroke.getKeyStroke('.'),
              new ReplaceFrenchDecimalSeparatorAction(getSession(), decimalPressed));
      keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DECIMAL, 0, false), new TextAction("DecimalDown") {
        @Override
        public void actionPerformed(ActionEvent e) {
          decimalPressed.set(true);
        }
      });
      keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DECIMAL, 0, true), new TextAction("DecimalUp") {
        @Override
        public void actionPerformed(ActionEvent e) {
          decimalPressed.set(false);
        }
      });
    }
  }

  /**
   * Replaces the shown text with the value converted with the flag true; a null conversion keeps
   * the current text. Without a data type, the last typed input is restored instead. With
   * select-all on, the selection runs from 0 to the document length, e.g. 0 to 7 for '1234.50'.
   */
  private void startEditing() {
    if (fDataType != null) {
      String converted = fDataType.convertToString(fValue, true);
      if (converted != null) {
        setText(converted);
      }
    }
    else if (fLastInput != null) {
      setText(fLastInput);
    }
    if (fSelectAllOnFocusGained) {
      int selectionEnd = getBasicTextComponent().getDocument().getLength();
      setSelection(0, selectionEnd);
    }
  }

  @Override
  public void setEnabled(boolean state) {
    super.getBasicTextComponent().setEnabled(state);
    // Converts the current text with no previous value. The result is discarded and a conversion
    // failure is ignored; then the targets are refreshed for the new enabled state.
    if (fDataType instanceof IYDataType) {
      IYDataType dataType = (IYDataType) fDataType;
      try {
        dataType.convertToObject(getBasicTextComponent(), getBasicTextComponent().getText(), null);
      }
      catch (DataTypeConversionException e) {
      }
    }
    updateEnablers();
  }

  public void setSelectAllOnFocusGained(boolean selectAllOnFocusGained) {
    fSelectAllOnFocusGained = selectAllOnFocusGained;
  }

  public void setValidationErrorMessage(String validationErrorMessage) {
    fValidationErrorMessage = validationErrorMessage;
  }

  @Override
  public String getValidationErrorMessage() {
    return fValidationErrorMessage;
  }

  /**
   * Only an IYDataType can validate text, so any other data type makes the text count as invalid.
   * The current value is passed as the previous value, and only whether an exception is thrown
   * matters.
   */
  private boolean isTextValid() {
    try {
      if (!(fDataType instanceof IYDataType)) {
        return false;
      }
      ((IYDataType) fDataType).convertToObject(getBasicTextComponent(), getBasicTextComponent().getText(), getValue());
      return true;
    }
    catch (DataTypeConversionException e) {
      return false;
    }
  }

  @Override
  public boolean isValid() {
    return isEnabling();
  }

  /**
   * Example: an enabled, mandatory field with empty text fails the mandatory check and returns
   * false. With '12' and an IYDataType, it is true only if no server error is stored and '12'
   * converts. A disabled field returns true before any conversion.
   */
  @Override
  public boolean isEnabling() {
    UIYErrorManagerFocusHandler.setCurrentValidatedComponent(getBasicTextComponent());
    try {
      boolean mandatoryEnabling = isMandatoryEnabling();
      if (fDataType == null) {
        return !isEnabled() || (mandatoryEnabling && !hasServerSideError());
      }
      return !isEnabled() || (mandatoryEnabling && !hasServerSideError() && isTextValid());
    }
    finally {
      UIYErrorManagerFocusHandler.resetCurrentValidatedComponent();
    }
  }

  @Override
  public boolean isMandatoryEnabling() {
    // Any non-empty text passes, even a single space, and a non-mandatory field always passes.
    return !isMandatory() || getBasicTextComponent().getText().length() > 0;
  }

  private boolean hasServerSideError() {
    return fServerSideError != null;
  }

  /**
   * The error stays until it is replaced, and passing null clears it. Passing false leaves the
   * targets unchanged until a later refresh.
   */
  @Override
  public void setServerSideError(IvyErrorObject error, boolean updateEnablers) {
    fServerSideError = error;
    if (updateEnablers) {
      updateEnablers();
    }
  }

  /**
   * Targets are refreshed on every insertion and removal, before the inherited listener handling
   * runs.
   */
  @Override
  public void insertUpdate(DocumentEvent e) {
    updateEnablers();
    super.insertUpdate(e);
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateEnablers();
    super.removeUpdate(e);
  }

  /**
   * Text set this way bypasses listener notification, so the refresh that insertUpdate and
   * removeUpdate would do happens here.
   */
  @Override
  protected void setTextWithoutListenerNotification(String text) {
    super.setTextWithoutListenerNotification(text);
    updateEnablers();
  }

  /**
   * Validity is computed once and the same state goes to every target.
   */
  private void updateEnablers() {
    boolean state = isEnabling();
    for (IEnablingTarget target : getEnablingTargets()) {
      target.setEnabled(state);
    }
  }

  @Override
  public void addValidationTarget(UIYValidator target) {
    addTarget(target);
  }

  @Override
  public void removeValidationTarget(UIYValidator target) {
    removeTarget(target);
  }

  @Override
  public List<IEnablingTarget> getEnablingTargets() {
    List<IEnablingTarget> enablingTargets = super.getEnablingTargets();
    // A null list from the superclass becomes an empty list, so callers can iterate without a null
    // check.
    return enablingTargets != null ? enablingTargets : Collections.EMPTY_LIST;
  }

  @Override
  public void setMandatory(boolean mandatory) {
    // Targets are refreshed only when the flag actually changes.
    if (fMandatory != mandatory) {
      fMandatory = mandatory;
      updateEnablers();
    }
  }

  @Override
  public void setDataType(IDataType dataType) {
    super.setDataType(dataType);
    updateEnablers();
  }

  public IDataType getDataType() {
    return fDataType;
  }

  @Override
  public boolean isMandatory() {
    return fMandatory;
  }

  public void setToolTipText(String text) {
    ValidationUtils.changeUserToolTip(getBasicTextField(), text);
  }

  public ListCellRenderer<?> getListCellRenderer() {
    throw new UnsupportedOperationException("getListCellRenderer is not imlemented on the UIYTextField.");
  }

  /**
   * Only table rendering is supported; the list, table-tree and tree renderer getters throw
   * UnsupportedOperationException.
   */
  public TableCellRenderer getTableCellRenderer() {
    return this;
  }

  public TableTreeCellRenderer getTableTreeCellRenderer() {
    throw new UnsupportedOperationException("getListCellRenderer is not imlemented on the UIYTextField.");
  }

  public TreeCellRenderer getTreeCellRenderer() {
    throw new UnsupportedOperationException("getListCellRenderer is not imlemented on the UIYTextField.");
  }

  /**
   * Reuses this widget to judge one cell. The cell value is converted to text and written into the
   * basic text component, so isMandatoryEnabling and isValid see it; the original text is restored
   * in finally. The data type's error manager is removed meanwhile and afterwards set to the
   * manager from getErrorManager, not to whatever it held before. The table must be a
   * UIYTable.BasicTable2 and the data type a UIDataType, or the casts throw.
   */
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
          int row, int column) {
    UIDataType dataType = (UIDataType) getDataType();
    UIYTable.BasicTable2 basicTable = (UIYTable.BasicTable2) table;
    IValidatorManager errorManager = getErrorManager(table);
    if (dataType != null) {
      dataType.setErrorManager(null);
    }

    String text;
    try {
      Object tempText = getBasicTextComponent().getText();

      if (dataType != null) {
        text = dataType.convertToString(value, true);
      }
      else {
        text = value != null ? value.toString() : "";
      }
      getBasicTextComponent().setText(text);

      try {
        // Example: a mandatory column with a null value and no data type renders '', fails the
        // mandatory check, and gets the mandatory color and an error coded
        // IVY_ERROR_CODE.mandatory.
        if (!isMandatoryEnabling()) {
          ValidationUtils.decorateBackground(fRenderer, errorManager.getMandatoryColor());
          IvyErrorObject error = IvyErrorObject.create(getId(), errorManager.getMandatoryMessage(),
                  "IVY_ERROR_CODE.mandatory", "", new Object[] {});
          basicTable.setError(row, column, error);
        }
        else if (dataType != null && !isValid()) {
          ValidationUtils.decorateBackground(fRenderer, errorManager.getErrorColor());
          IvyErrorObject error = IvyErrorObject.create(getId(), getValidationErrorMessage(),
                                                    ErrorCodes.ERROR_CODE_BAD_FORMAT,
                                                    value != null ? value.toString() : null, new Object[] {});
          basicTable.setError(row, column, error);
        }
        else {
          ValidationUtils.restoreBackground(fRenderer);
          basicTable.clearError(row, column);
        }
      }
      finally {
        getBasicTextComponent().setText((String) tempText);
      }
    }
    finally {
      if (dataType != null) {
        dataType.setErrorManager((UIAbstractErrorManager) errorManager);
      }
    }
    fRenderer.setText(text);
    return fRenderer;
  }

  private IValidatorManager getErrorManager(JTable table) {
    // Resolved from the first table passed in and cached; later calls return it whatever table
    // they receive.
    if (fValidationManager == null) {
      fValidationManager = ValidationUtils.getValidationManager(getSession(), table);
    }
    return fValidationManager;
  }

  public TableCellEditor getTableCellEditor() {
    // One editor is created lazily and reused for every cell.
    if (fTableEditor == null) {
      fTableEditor = new MyTableCellEditor();
    }
    return fTableEditor;
  }

  /**
   * Bound to the typed '.' keystroke. It inserts the France decimal separator instead of '.' only
   * when four things hold: the keypad decimal key is held, the input method locale is France, the
   * event's component belongs to a registered UIYTextField, and that field's data type is
   * UINumberDataType or UIPercentDataType. Otherwise it inserts '.', and a non-editable component
   * gets nothing.
   */
  private final static class ReplaceFrenchDecimalSeparatorAction extends TextAction {

    private final AtomicBoolean fDecimalPressed;
    private String fDecimalFormatSymbolsDecimalSeparator;
    private UISession fUISession;

    private ReplaceFrenchDecimalSeparatorAction(UISession uiSession, AtomicBoolean decimalPressed) {
      super("ReplaceFrenchDecimalSeparator");
      fDecimalPressed = decimalPressed;
      fUISession = uiSession;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      JTextComponent textComponent = getTextComponent(e);
      if (textComponent.isEditable()) {
        if (shouldReplaceFrenchDecimalSeparator(textComponent)) {
          textComponent.replaceSelection(getDecimalFormatSymbolFrance());
        }
        else {
          textComponent.replaceSelection(".");
        }
      }
    }

    private boolean shouldReplaceFrenchDecimalSeparator(JTextComponent textComponent) {
      if (!fDecimalPressed.get()) {
        return false;
      }

      if (!Locale.FRANCE.equals(InputContext.getInstance().getLocale())) {
        return false;
      }

      ICallable textField = fUISession.getRegistry().findByBasicObject(textComponent);
      if (!(textField instanceof UIYTextField)) {
        return false;
      }

      IDataType dataType = ((UIYTextField) textField).getDataType();
      return dataType instanceof UINumberDataType || dataType instanceof UIPercentDataType;
    }

    /**
     * Computed on first use and cached per action instance.
     */
    private String getDecimalFormatSymbolFrance() {
      if (fDecimalFormatSymbolsDecimalSeparator == null) {
        fDecimalFormatSymbolsDecimalSeparator = String
                .valueOf(new DecimalFormatSymbols(Locale.FRANCE).getDecimalSeparator());
      }

      return fDecimalFormatSymbolsDecimalSeparator;
    }
  }

  /**
   * Edits through the widget's own basic JTextField, so the editor and the widget share the same
   * text and value.
   */
  private class MyTableCellEditor extends DefaultCellEditor {

    public MyTableCellEditor() {
      super((JTextField) getBasicComponent());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      UIDataType dataType = (UIDataType) getDataType();
      IValidatorManager errorManager = null;
      // Clears the mandatory flag on the widget itself, and nothing here restores it. From then on
      // isMandatoryEnabling is always true until setMandatory(true) is called again.
      setMandatory(false);
      // The data type's current error manager is removed while the cell value loads and is put
      // back in finally, so loading reports nothing to it.
      if (dataType != null) {
        errorManager = (IValidatorManager) dataType.getErrorManager();
        dataType.setErrorManager(null);
      }
      try {
        setValue(value);
      }
      finally {
        if (dataType != null) {
          dataType.setErrorManager((UIAbstractErrorManager) errorManager);
        }
      }
      // Shows the editing text for the loaded value and selects it all if that option is set.
      startEditing();
      return getBasicComponent();
    }

    /**
     * Text that fails validation after passing the mandatory check yields
     * SharedValidationConstants.IGNORE_VALUE instead of a value, while a failed mandatory check
     * still returns getValue(). Example: 'abc' in a field whose data type rejects it returns
     * IGNORE_VALUE.
     */
    @Override
    public Object getCellEditorValue() {
      if (isMandatoryEnabling()) {
        if (isValid()) {
          return getValue();
        }
        else {
          return SharedValidationConstants.IGNORE_VALUE;
        }
      }
      return getValue();
    }
  }
}
