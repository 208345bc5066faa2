package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Represents the name, description and task category of a request start
 *
 */
public record Request(
    boolean isHttpRequestable,
    String name,
    String description,
    CategoryPath category,
    List<StartCustomField> customFields,
    boolean isVisibleOnStartList)
{
  public Request(boolean isHttpRequestable) {
    // Defaults for a new start: empty name and description, root category, no custom fields, and
    // visible on the start list.
    this(isHttpRequestable, "", "", CategoryPath.ROOT, List.of(), true);
  }

  /**
   * This {@link Request} object is typically used in {@link RequestStart#setRequest(Request)}
   * @param isHttpRequestable flag whether or not this request can be started from outside via a &lt;a&gt; link
   * @param name the name of this start, e.g. "Do something"
   * @param description the descriptive text of this request, e.g. "Updates or creates a new user."
   * @param category the category path where tasks of this chain start shall be placed
   * @param customFields custom fields on this start e.g. "[multiParam@java.lang.String[]]"
   * @param isVisibleOnStartList flag restrict the visibility of the start step
   */
  public Request(boolean isHttpRequestable, String name, String description, CategoryPath category,
      List<StartCustomField> customFields, boolean isVisibleOnStartList) {
    // Null name, description, category or customFields are rejected here. The with-style methods
    // below also pass through this constructor, so a null argument to them throws as well.
    this.isHttpRequestable = isHttpRequestable;
    API.checkParameterNotNull(name, "name");
    this.name = name;
    API.checkParameterNotNull(description, "description");
    this.description = description;
    API.checkParameterNotNull(category, "category");
    this.category = category;
    API.checkParameterNotNull(customFields, "customFields");
    // Stored as given. The accessor below hands out a copy instead of this list.
    this.customFields = customFields;
    this.isVisibleOnStartList = isVisibleOnStartList;
  }

  public Request isHttpRequestable(boolean enabled) {
    return new Request(enabled, name, description, category, customFields, isVisibleOnStartList);
  }

  public Request name(String startName) {
    return new Request(isHttpRequestable, startName, description, category, customFields, isVisibleOnStartList);
  }

  public Request description(String startDescription) {
    return new Request(isHttpRequestable, name, startDescription, category, customFields, isVisibleOnStartList);
  }

  public Request category(CategoryPath path) {
    return new Request(isHttpRequestable, name, description, path, customFields, isVisibleOnStartList);
  }

  public Request customFields(List<StartCustomField> fields) {
    return new Request(isHttpRequestable, name, description, category, fields, isVisibleOnStartList);
  }

  /**
   * @return a copy of the custom fields
   */
  public List<StartCustomField> customFields() {
    // Returns a fresh list on each call, so changing it has no effect on this record. Use
    // customFields(List) to change the fields.
    return new ArrayList<>(customFields);
  }

  public Request isVisibleOnStartList(boolean visible) {
    return new Request(isHttpRequestable, name, description, category, customFields, visible);
  }

  /**
   * A start is startable if it is HTTP callable and part of the start list
   * @return true if the start is technically startable
   */
  public boolean isStartable() {
    // Both flags must be set. An HTTP-requestable start that is hidden from the start list is not
    // startable.
    if (isHttpRequestable && isVisibleOnStartList) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

  /**
   * Reads the current request, applies the change and writes the result back. Example:
   * modify(start, r -> r.name("Do something")).
   */
  public static void modify(RequestStart start, UnaryOperator<Request> change) {
    start.setRequest(change.apply(start.getRequest()));
  }
}
