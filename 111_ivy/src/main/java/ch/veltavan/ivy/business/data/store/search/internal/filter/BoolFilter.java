/*
 * Holds a root object of the form {"bool": {type: [...]}} together with a direct reference to its
 * inner array, so every add, addAll and replaceLastEntry changes the JSON that getRoot returns.
 * Subclasses fix the type key and use getBool and getFilters to recognise an existing structure
 * and wrap it without rebuilding it.
 */
package ch.veltavan.ivy.business.data.store.search.internal.filter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

abstract class BoolFilter {

  private static final String BOOL = "bool";

  private final JsonObject root;
  private final JsonArray filters;

  /**
   * Creates the array first and stores that same instance under the type key, so later adds
   * through filters show up inside root.
   */
  protected BoolFilter(String type) {
    final JsonObject bool = new JsonObject();
    filters = new JsonArray();
    bool.add(type, filters);
    root = new JsonObject();
    root.add(BOOL, bool);
  }

  protected BoolFilter(JsonObject root, JsonArray filters) {
    this.root = root;
    this.filters = filters;
  }

  /**
   * Checks each level in turn and returns empty, rather than throwing, if the element is not an
   * object, lacks "bool", or "bool" is not an object.
   */
  protected static Optional<JsonObject> getBool(JsonElement boolFilter) {
    if (!boolFilter.isJsonObject()) {
      return Optional.empty();
    }
    if (!boolFilter.getAsJsonObject().has(BOOL)) {
      return Optional.empty();
    }
    JsonElement bool = boolFilter.getAsJsonObject().get(BOOL);
    if (!bool.isJsonObject()) {
      return Optional.empty();
    }
    return Optional.of(bool.getAsJsonObject());
  }

  protected static Optional<JsonArray> getFilters(JsonObject bool, String type) {
    if (!bool.getAsJsonObject().has(type)) {
      return Optional.empty();
    }
    JsonElement filters = bool.getAsJsonObject().get(type);
    if (!filters.isJsonArray()) {
      return Optional.empty();
    }
    return Optional.of(filters.getAsJsonArray());
  }

  void add(JsonObject filter) {
    filters.add(filter);
  }

  /**
   * Nests the other filter's root object itself, so later changes to that filter also appear
   * inside this one.
   */
  void add(BoolFilter filter) {
    filters.add(filter.getRoot());
  }

  void addAll(JsonArray filterArray) {
    filters.addAll(filterArray);
  }

  /**
   * Needs at least one entry; on an empty array the index is -1 and get throws.
   */
  JsonObject getLastEntry() {
    return filters.get(filters.size() -1).getAsJsonObject();
  }

  void replaceLastEntry(BoolFilter filter) {
    filters.set(filters.size() -1, filter.getRoot());
  }

  JsonObject getRoot() {
    return root;
  }

  JsonArray getFilters() {
    return filters;
  }

}
