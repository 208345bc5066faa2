/*
 * Maps each key to a list of strings, keeping keys in insertion order.
 */
package ch.veltavan.ivy.process.schema.rest;

import java.util.LinkedHashMap;
import java.util.List;

public class MultiValuedMapSchema extends LinkedHashMap<String, List<String>> {}
