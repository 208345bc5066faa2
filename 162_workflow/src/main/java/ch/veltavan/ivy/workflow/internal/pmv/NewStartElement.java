/*
 * Holds the settings of one start element as an immutable record and assembles it through a fluent
 * Builder obtained from create(). Each setter stores its argument and returns the same builder, so
 * calls chain. toElement copies the current builder fields into the record without any checks.
 * Fields that are never set keep the builder defaults, or null and false where no default is
 * given.
 */
package ch.veltavan.ivy.workflow.internal.pmv;

import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.start.StartParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public record NewStartElement(
        String requestPath,
        String triggerSignature,
        String userFriendlyRequestPath,
        List<String> roles,
        boolean anonymous,
        String name,
        String description,
        CategoryPath categoryPath,
        String processElementId,
        boolean isVisible,
        boolean persistOnStart,
        Map<String, String> customFields,
        List<StartParameter> startParams) {

  public static Builder create() {
    return new Builder();
  }

  /**
   * Mutable and reusable: each toElement call builds a new record from whatever the fields hold at
   * that moment, so later setter calls do not change records already built.
   */
  public static class Builder {

    private String requestPath;
    /**
     * Defaults are an empty trigger signature and friendly path, no roles, the root category, and
     * empty custom fields and start parameters; requestPath, name, description and
     * processElementId stay null unless set.
     */
    private String triggerSignature = "";
    private String userFriendlyRequestPath = "";
    private List<String> roles = new ArrayList<>();
    private boolean anonymous;
    private String name;
    private String description;
    private CategoryPath categoryPath = CategoryPath.ROOT;
    private String processElementId;
    private boolean isVisible;
    private boolean persistOnStart;
    private Map<String, String> customFields = Map.of();
    private List<StartParameter> startParams = List.of();

    public Builder requestPath(String requestPath) {
      this.requestPath = requestPath;
      return this;
    }

    public Builder triggerSignature(String triggerSignature) {
      this.triggerSignature = triggerSignature;
      return this;
    }

    public Builder userFriendlyRequestPath(String userFriendlyRequestPath) {
      this.userFriendlyRequestPath = userFriendlyRequestPath;
      return this;
    }

    /**
     * Wraps the varargs in List.of, which yields an unmodifiable list and throws
     * NullPointerException if any role is null; the List overload stores its argument as given.
     */
    public Builder roles(String... roles) {
      return roles(List.of(roles));
    }

    public Builder roles(List<String> roles) {
      this.roles = roles;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder categoryPath(CategoryPath categoryPath) {
      this.categoryPath = categoryPath;
      return this;
    }

    public Builder processElementId(String processElementId) {
      this.processElementId = processElementId;
      return this;
    }

    public Builder anonymous(boolean anonymous) {
      this.anonymous = anonymous;
      return this;
    }

    public Builder isVisible(boolean isVisible) {
      this.isVisible = isVisible;
      return this;
    }

    public Builder persistOnStart(boolean persistOnStart) {
      this.persistOnStart = persistOnStart;
      return this;
    }

    public Builder customFields(Map<String, String> customFields) {
      this.customFields = customFields;
      return this;
    }

    public Builder startParams(List<StartParameter> startParams) {
      this.startParams = startParams;
      return this;
    }

    public NewStartElement toElement() {
      return new NewStartElement(requestPath, triggerSignature, userFriendlyRequestPath, roles,
              anonymous, name, description, categoryPath, processElementId, isVisible,
              persistOnStart, customFields, startParams);
    }
  }
}
