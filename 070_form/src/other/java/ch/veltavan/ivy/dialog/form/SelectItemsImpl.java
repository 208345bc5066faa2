/*
 * Abstract base for select-style components whose choices come from a static list of label/value
 * pairs, a dynamic list expression, or both. Each source is rendered separately as JSF
 * f:selectItem or f:selectItems markup. The render methods read the fields at call time, so
 * configuration must be done before rendering.
 */
package ch.veltavan.ivy.dialog.form;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class SelectItemsImpl extends BehaviourComponentImpl implements Form.Component {

  private List<SelectItem> staticItems;
  private String dynamicItemsList;
  private String dynamicItemsLabel;
  private String dynamicItemsValue;

  /**
   * With an empty list and empty strings, both render methods return an empty string until items
   * are configured.
   */
  public SelectItemsImpl() {
    staticItems = new ArrayList<SelectItem>();
    dynamicItemsList = "";
    dynamicItemsLabel = "";
    dynamicItemsValue = "";
  }

  public List<SelectItem> getStaticItems() {
    return staticItems;
  }

  public void setStaticItems(List<SelectItem> selectedItems) {
    this.staticItems = selectedItems;
  }

  public String getDynamicItemsList() {
    return this.dynamicItemsList;
  }

  public void setDynamicItemsList(String dynamicItemsList) {
    this.dynamicItemsList = dynamicItemsList;
  }

  public String getDynamicItemsLabel() {
    return dynamicItemsLabel;
  }

  public void setDynamicItemsLabel(String dynamicItemsLabel) {
    this.dynamicItemsLabel = dynamicItemsLabel;
  }

  public String getDynamicItemsValue() {
    return dynamicItemsValue;
  }

  public void setDynamicItemsValue(String dynamicItemsValue) {
    this.dynamicItemsValue = dynamicItemsValue;
  }

  // Render

  public String renderStaticItems() {
    // Emits one tag per item, joined by newlines; label A with value 1 gives <f:selectItem
    // itemLabel="A" itemValue="1" />.
    return (staticItems == null || staticItems.isEmpty()) ? "" :
      staticItems.stream()
          .map(item -> "<f:selectItem itemLabel=\"" + item.getLabel() + "\" itemValue=\"" + item.getValue() + "\" />")
          .collect(Collectors.joining("\n"));
  }

  public String renderDynamicItems() {
    // An empty property name makes the expression use the whole loop variable; for example, name
    // gives #{variable.name}.
    String dynamicItemLabel = dynamicItemsLabel.isEmpty() ? "" :"." + dynamicItemsLabel;
    String dynamicItemValue = dynamicItemsValue.isEmpty() ? "" :"." + dynamicItemsValue;
    // With no list expression, nothing is emitted, whatever the label and value settings are.
    return (dynamicItemsList.isEmpty()) ? "" :
      "<f:selectItems value=\"" + dynamicItemsList
      + "\" var=\"variable\" itemLabel=\"#{variable" + dynamicItemLabel + "}"
      + "\" itemValue=\"#{variable" + dynamicItemValue + "}\" />";
  }

  /**
   * A label/value pair that Jackson builds through the annotated constructor from the JSON
   * properties label and value.
   */
  public static class SelectItem {

    private String label;
    private String value;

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
  }
}
