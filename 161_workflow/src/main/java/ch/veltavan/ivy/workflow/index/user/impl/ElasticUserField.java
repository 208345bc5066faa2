/*
 * Holds the JSON property key under which ElasticUser serializes its name.
 */
package ch.veltavan.ivy.workflow.index.user.impl;

public interface ElasticUserField {
  
  String NAME = "name";
  
}
