/*
 * Immutable, ordered list of header name/value mappings for a REST call. The constructors copy
 * their input into an unmodifiable list, and set, remove and accept each return a new RestHeaders.
 */
package ch.veltavan.ivy.process.model.element.activity.value.rest;

import ch.veltavan.ivy.model.ListValueObject;
import ch.veltavan.ivy.process.model.element.value.Mapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RestHeaders extends ListValueObject<RestHeaders, Mapping> {

  private interface Header {
    String ACCEPT = "Accept";
  }

  public static final RestHeaders EMPTY = new RestHeaders();
  /**
   * Accept header whose value matches any media type.
   */
  public static final Mapping ACCEPT_WILDCARD = new Mapping(Header.ACCEPT, "*/*");

  public RestHeaders(Mapping... mappingEntries) {
    this(Arrays.asList(mappingEntries));
  }

  public RestHeaders(List<Mapping> mappingList) {
    super(Collections.unmodifiableList(new ArrayList<>(mappingList)));
  }

  @Override
  protected RestHeaders createInternal(List<Mapping> items) {
    return new RestHeaders(items);
  }

  /**
   * Appends without looking for an existing header of the same name, so calling accept twice
   * leaves two Accept entries.
   */
  public RestHeaders set(Mapping mapping) {
    var mappings = new ArrayList<>(getValue());
    mappings.add(mapping);
    return new RestHeaders(mappings);
  }

  public RestHeaders remove(String headerName) {
    // Drops every mapping whose left side equals the given name exactly, letter case included,
    // through the inherited predicate-based remove.
    return remove(header -> header.getLeftSide().equals(headerName));
  }

  public RestHeaders accept(String contentType) {
    return set(new Mapping(Header.ACCEPT, contentType));
  }
}
