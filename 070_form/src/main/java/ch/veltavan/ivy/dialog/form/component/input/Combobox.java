/*
 * Stores the settings of a suggestion input: its label, the bound value, the expression that
 * supplies suggestions, how each suggested item is labelled and valued, and whether a drop-down is
 * shown. All six take part in equals and hashCode on top of the inherited required-component
 * state.
 */
package ch.veltavan.ivy.dialog.form.component.input;

import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.RequiredComponentImpl;

import java.util.Objects;

/**
 * Input with suggestions from a complete method; item label and value are expressions on the current item.
 */
public class Combobox extends RequiredComponentImpl {

  private FormExpression label = FormExpression.EMPTY;
  private FormExpression value = FormExpression.EMPTY;
  private FormExpression completeMethod = FormExpression.EMPTY;
  /**
   * These two are plain strings, unlike the FormExpression fields. Both default to "#{item}", an
   * expression on the whole current item, so an item's label and its value start out the same.
   */
  private String itemLabel = "#{item}";
  private String itemValue = "#{item}";
  /**
   * Boxed, so it can hold null. Equals and hashCode go through Objects, which treats two nulls as
   * equal.
   */
  private Boolean withDropdown = false;

  public FormExpression getLabel() {
    return label;
  }

  public void setLabel(FormExpression label) {
    this.label = label;
  }

  public FormExpression getValue() {
    return value;
  }

  public void setValue(FormExpression value) {
    this.value = value;
  }

  public FormExpression getCompleteMethod() {
    return completeMethod;
  }

  public void setCompleteMethod(FormExpression completeMethod) {
    this.completeMethod = completeMethod;
  }

  public String getItemLabel() {
    return itemLabel;
  }

  public void setItemLabel(String itemLabel) {
    this.itemLabel = itemLabel;
  }

  public String getItemValue() {
    return itemValue;
  }

  public void setItemValue(String itemValue) {
    this.itemValue = itemValue;
  }

  public Boolean getWithDropdown() {
    return withDropdown;
  }

  public void setWithDropdown(Boolean withDropdown) {
    this.withDropdown = withDropdown;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hash(label, value, completeMethod, itemLabel, itemValue, withDropdown);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    Combobox other = (Combobox) obj;
    return Objects.equals(label, other.label)
            && Objects.equals(value, other.value)
            && Objects.equals(completeMethod, other.completeMethod)
            && Objects.equals(itemLabel, other.itemLabel)
            && Objects.equals(itemValue, other.itemValue)
            && Objects.equals(withDropdown, other.withDropdown);
  }
}
