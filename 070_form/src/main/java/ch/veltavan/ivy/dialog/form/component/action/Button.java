/*
 * Form component for a command button. It holds text and action expressions, an icon, a type,
 * variant and style, and the settings of an optional confirmation with header, message, severity
 * and values for its ok and cancel answers. It can be disabled through DisabledComponentImpl.
 * Through its two interfaces it also serves as an action button of data tables and as a dialog
 * button. Equality and hashing extend the inherited ones with all fourteen fields.
 */
package ch.veltavan.ivy.dialog.form.component.action;

import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.DisabledComponentImpl;
import ch.veltavan.ivy.dialog.form.component.structure.DialogButton;
import ch.veltavan.ivy.dialog.form.component.table.ActionButtons;

import java.util.Objects;

/**
 * Command button. The type selects what it does inside a data table or its edit dialog; a plain
 * button runs its action expression.
 */
public class Button extends DisabledComponentImpl implements ActionButtons.ActionButtonComponent, DialogButton {

  public enum ButtonType {
    BUTTON, SUBMIT, EDIT, DELETE, DIALOGSAVE, DIALOGCANCEL
  }

  public enum ButtonVariant {
    PRIMARY, SECONDARY, DANGER
  }

  public enum ButtonStyle {
    SOLID, FLAT
  }

  public enum ConfirmSeverity {
    INFO, WARN, ERROR
  }

  /**
   * Expressions start as FormExpression.EMPTY and the icon as empty text, so a new button has no
   * null field until a setter stores one.
   */
  private FormExpression name = FormExpression.EMPTY;
  private FormExpression action = FormExpression.EMPTY;
  private String icon = "";
  private ButtonType type = ButtonType.BUTTON;
  private ButtonVariant variant = ButtonVariant.PRIMARY;
  private ButtonStyle style = ButtonStyle.SOLID;
  /**
   * The three flags are boxed Booleans defaulting to false. Equals compares them with
   * Objects.equals, so a null stored through a setter differs from false.
   */
  private Boolean rounded = false;
  private Boolean processOnlySelf = false;
  /**
   * The confirm header, message, severity, ok value and cancel value group with this flag. They
   * are stored and compared whatever its value.
   */
  private Boolean confirmDialog = false;
  private FormExpression confirmHeader = FormExpression.EMPTY;
  private FormExpression confirmMessage = FormExpression.EMPTY;
  private ConfirmSeverity confirmSeverity = ConfirmSeverity.WARN;
  private FormExpression confirmOkValue = FormExpression.EMPTY;
  private FormExpression confirmCancelValue = FormExpression.EMPTY;

  public FormExpression getName() {
    return name;
  }

  public void setName(FormExpression name) {
    this.name = name;
  }

  public FormExpression getAction() {
    return action;
  }

  public void setAction(FormExpression action) {
    this.action = action;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public ButtonType getType() {
    return type;
  }

  public void setType(ButtonType type) {
    this.type = type;
  }

  public ButtonVariant getVariant() {
    return variant;
  }

  public void setVariant(ButtonVariant variant) {
    this.variant = variant;
  }

  public ButtonStyle getStyle() {
    return style;
  }

  public void setStyle(ButtonStyle style) {
    this.style = style;
  }

  public Boolean getRounded() {
    return rounded;
  }

  public void setRounded(Boolean rounded) {
    this.rounded = rounded;
  }

  public Boolean getProcessOnlySelf() {
    return processOnlySelf;
  }

  public void setProcessOnlySelf(Boolean processOnlySelf) {
    this.processOnlySelf = processOnlySelf;
  }

  public Boolean getConfirmDialog() {
    return confirmDialog;
  }

  public void setConfirmDialog(Boolean confirmDialog) {
    this.confirmDialog = confirmDialog;
  }

  public FormExpression getConfirmHeader() {
    return confirmHeader;
  }

  public void setConfirmHeader(FormExpression confirmHeader) {
    this.confirmHeader = confirmHeader;
  }

  public FormExpression getConfirmMessage() {
    return confirmMessage;
  }

  public void setConfirmMessage(FormExpression confirmMessage) {
    this.confirmMessage = confirmMessage;
  }

  public ConfirmSeverity getConfirmSeverity() {
    return confirmSeverity;
  }

  public void setConfirmSeverity(ConfirmSeverity confirmSeverity) {
    this.confirmSeverity = confirmSeverity;
  }

  public FormExpression getConfirmOkValue() {
    return confirmOkValue;
  }

  public void setConfirmOkValue(FormExpression confirmOkValue) {
    this.confirmOkValue = confirmOkValue;
  }

  public FormExpression getConfirmCancelValue() {
    return confirmCancelValue;
  }

  public void setConfirmCancelValue(FormExpression confirmCancelValue) {
    this.confirmCancelValue = confirmCancelValue;
  }

  @Override
  public int hashCode() {
    // Folds in the parent hash with factor 31, then all fourteen own fields. These are the same
    // fields equals compares, which keeps the equals and hashCode contract.
    return 31 * super.hashCode() + Objects.hash(name, action, icon, type, variant, style, rounded, processOnlySelf,
            confirmDialog, confirmHeader, confirmMessage, confirmSeverity, confirmOkValue, confirmCancelValue);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    // The cast is safe: the chain of super.equals calls ends in ComponentImpl, which rejects any
    // object of another class.
    Button other = (Button) obj;
    // Enum fields are compared with == since each constant exists once. The expression, string and
    // Boolean fields go through Objects.equals, which accepts null.
    return Objects.equals(name, other.name) && Objects.equals(action, other.action)
            && Objects.equals(icon, other.icon) && type == other.type && variant == other.variant
            && style == other.style && Objects.equals(rounded, other.rounded)
            && Objects.equals(processOnlySelf, other.processOnlySelf)
            && Objects.equals(confirmDialog, other.confirmDialog)
            && Objects.equals(confirmHeader, other.confirmHeader)
            && Objects.equals(confirmMessage, other.confirmMessage)
            && confirmSeverity == other.confirmSeverity
            && Objects.equals(confirmOkValue, other.confirmOkValue)
            && Objects.equals(confirmCancelValue, other.confirmCancelValue);
  }
}
