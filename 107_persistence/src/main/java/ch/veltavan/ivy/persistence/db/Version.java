package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.base.PersistentObject;

/**
 * The version that is stored in the database.
 */
class Version extends PersistentObject
{
  /**
   * The number read from IWA_Version. It is fixed once constructed.
   */
  private final int version;

  Version(Object key, int version)
  {
    super(key);
    this.version = version;
  }

  int getVersion()
  {
    return version;
  }
}
