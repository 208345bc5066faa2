/*
 * Describes one searchable field by display name, description, wildcard flag and the index field
 * names used for storing and querying. Equality and hashing use the name alone, so two fields with
 * the same name but different index names count as equal.
 */
package ch.veltavan.ivy.search.internal;

import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

/**
 * A searchable field implementation
 */
public class SearchableField implements ISearchableIndexField {

  private String name;
  private boolean useWildcards;
  private String indexFieldName;
  private String queryIndexFieldName;
  private String description;

  public SearchableField(String name, String description, boolean useWildcards) {
    this(name, description, useWildcards, null, null);
  }

  public SearchableField(String name, String description, boolean useWildcards,
          String indexFieldName) {
    this(name, description, useWildcards, indexFieldName, null);
  }

  public SearchableField(String name, String description, boolean useWildcards,
          String indexFieldName, String queryIndexFieldName) {
    this.name = name;
    this.useWildcards = useWildcards;
    this.description = description;
    this.indexFieldName = indexFieldName;
    this.queryIndexFieldName = queryIndexFieldName;
  }

  @Override
  public boolean useWildcards() {
    return useWildcards;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getIndexFieldName() {
    // Fields built with the three-argument constructor have no index field name, so this and
    // getQueryIndexFieldName throw for them.
    if (indexFieldName == null) {
      throw new IllegalStateException("Index field name was not set");
    }
    return indexFieldName;
  }

  @Override
  public String getQueryIndexFieldName() {
    // Falls back to the stored index field name when no separate query field name was given.
    if (queryIndexFieldName != null) {
      return queryIndexFieldName;
    }
    return getIndexFieldName();
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public int hashCode() {
    // Must stay consistent with equals, which also uses only the name.
    return name.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof SearchableField)) {
      return false;
    }
    return name.equals(((SearchableField) obj).name);
  }
}
