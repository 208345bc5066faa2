/*
 * One configuration entry seen through accessors: key, value and raw text, source names, default
 * flag and metadata.
 */
package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.ivy.configuration.meta.Metadata;

public interface Property
{
  String key();

  String value();

  String raw();

  String source();

  String originSource();

  boolean isDefault();

  Metadata metadata();

}
