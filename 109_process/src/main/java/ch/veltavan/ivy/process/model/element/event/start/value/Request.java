/*
 * Immutable start request settings: whether the start can be requested over HTTP, its display
 * name, description, category, custom fields and start-list visibility. Each same-named method
 * with an argument returns a new record that differs in that one component. Request.modify applies
 * such a change to a RequestStart by reading its request and writing the result back. isStartable
 * combines the two flags.
 */
package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public record Request(
        boolean isHttpRequestable,
        String name,
        String description,
        CategoryPath category,
        List<StartCustomField> customFields,
        boolean isVisibleOnStartList
) {

  /**
   * Defaults for a fresh start: empty name and description, root category, no custom fields, and
   * visible on the start list.
   */
  public Request(boolean isHttpRequestable) {
    this(isHttpRequestable, "", "", CategoryPath.ROOT, List.of(), true);
  }

  /**
   * Runs on every construction, including each one-component change, so the four reference
   * components are checked again whenever any value changes; the visibility flag is a primitive.
   */
  public Request {
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(description, "description");
    API.checkParameterNotNull(category, "category");
    API.checkParameterNotNull(customFields, "customFields");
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
   * Returns a fresh ArrayList on each call, so a caller's changes to it never reach this record.
   */
  public List<StartCustomField> customFields() {
    return new ArrayList<>(customFields);
  }

  public Request isVisibleOnStartList(boolean visible) {
    return new Request(isHttpRequestable, name, description, category, customFields, visible);
  }

  /**
   * Both flags must be true; for example, a start that is HTTP requestable but hidden from the
   * start list gives false.
   */
  public boolean isStartable() {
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
   * Replaces the {@link Request} of the given start with the result of the given change function.
   *
   * <pre>Request.modify(start, req -> req.name("JUnit test"));</pre>
   */
  public static void modify(RequestStart start, Function<Request, Request> change) {
    start.setRequest(change.apply(start.getRequest()));
  }

}
