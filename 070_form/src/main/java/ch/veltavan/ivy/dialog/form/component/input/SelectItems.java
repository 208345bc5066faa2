/*
 * Base state for choice components: a mutable list of fixed label/value pairs, plus three
 * expressions that name a list and tell how to label and value each element. Subclasses add their
 * own fields and chain equals and hashCode through this class, which in turn chains to the
 * required-component base. SelectItem is the pair type and is read from JSON through its annotated
 * constructor.
 */
package ch.veltavan.ivy.dialog.form.component.input;

import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.RequiredComponentImpl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Base of the choice components: static items, plus dynamic items read from a list expression
 * with label and value expressions on each item.
 */
public abstract class SelectItems extends RequiredComponentImpl {

  /**
   * The getter hands out this list as is, and the setter replaces it by reference. Changes made
   * through either list are therefore seen by this component and alter its hash.
   */
  private List<SelectItem> staticItems = new ArrayList<>();
  private FormExpression dynamicItemsList = FormExpression.EMPTY;
  private FormExpression dynamicItemsLabel = FormExpression.EMPTY;
  private FormExpression dynamicItemsValue = FormExpression.EMPTY;

  public List<SelectItem> getStaticItems() {
    return staticItems;
  }

  public void setStaticItems(List<SelectItem> staticItems) {
    this.staticItems = staticItems;
  }

  public FormExpression getDynamicItemsList() {
    return dynamicItemsList;
  }

  public void setDynamicItemsList(FormExpression dynamicItemsList) {
    this.dynamicItemsList = dynamicItemsList;
  }

  public FormExpression getDynamicItemsLabel() {
    return dynamicItemsLabel;
  }

  public void setDynamicItemsLabel(FormExpression dynamicItemsLabel) {
    this.dynamicItemsLabel = dynamicItemsLabel;
  }

  public FormExpression getDynamicItemsValue() {
    return dynamicItemsValue;
  }

  public void setDynamicItemsValue(FormExpression dynamicItemsValue) {
    this.dynamicItemsValue = dynamicItemsValue;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hash(staticItems, dynamicItemsList, dynamicItemsLabel, dynamicItemsValue);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    SelectItems other = (SelectItems) obj;
    // List equality depends on order, so the same items in another order make two components
    // unequal.
    return Objects.equals(staticItems, other.staticItems) && Objects.equals(dynamicItemsList, other.dynamicItemsList)
            && Objects.equals(dynamicItemsLabel, other.dynamicItemsLabel)
            && Objects.equals(dynamicItemsValue, other.dynamicItemsValue);
  }

  public static class SelectItem {

    private String label;
    private String value;

    /**
     * Jackson builds items through this constructor from the JSON properties "label" and "value".
     * A missing property arrives as null.
     */
    @JsonCreator
    public SelectItem(@JsonProperty("label") String label, @JsonProperty("value") String value) {
      this.label = label;
      this.value = value;
    }

    public String getLabel() {
      return label;
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }

    @Override
    public int hashCode() {
      // Both fields are mutable, so an item changed after being added to a hash set can no longer
      // be found there.
      return Objects.hash(label, value);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      // The getClass test stops an instance of a SelectItem subclass from equalling a plain item.
      if (obj == null || getClass() != obj.getClass())
        return false;
      SelectItem other = (SelectItem) obj;
      return Objects.equals(label, other.label) && Objects.equals(value, other.value);
    }
  }
}
