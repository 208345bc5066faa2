/*
 * Contract for one versioned table conversion that checks itself.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

public interface IContentConversion
{
  String getSystemPropertyName();
  int getVersion();
  void convertIfRequired();
}
