package ch.veltavan.ivy.rule.engine.internal.pmv;

import ch.veltavan.ivy.application.IProcessModelVersion;

import java.util.Objects;

/**
 * Unique identification key of a Process Model Version.
 */
public final class ProcessModelVersionKey
{

  /** Unique key to identify the Process Model Version . */
  private String fKey;

  /**
   * Private constructor to create a ProcessModelVersionKey.
   *
   * @param key
   *          unique key of the Process Model Version
   */
  private ProcessModelVersionKey(String key)
  {
    fKey = key;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof ProcessModelVersionKey)
    {
      // Equality and hash use only the key string. Keys built from different pmv objects with the
      // same application and version names are equal.
      return fKey.equals(((ProcessModelVersionKey) obj).fKey);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return fKey.hashCode();
  }

  @Override
  public String toString()
  {
    return fKey;
  }

  /**
   * Creates a ProcessModelVersionKey from an {@link IProcessModelVersion}.
   *
   * @param pmv
   *          object to created the key from
   * @return the new Process Model Version key
   */
  public static ProcessModelVersionKey fromPmv(IProcessModelVersion pmv)
  {
    // A null pmv throws NullPointerException with this message.
    Objects.requireNonNull(pmv, "The parameter Process Model Version must not be null.");
    // The key is the application name and version name joined by a slash, e.g. application "Sales"
    // with version "2" gives "Sales/2".
    return new ProcessModelVersionKey(pmv.getApplication().getName() + "/" + pmv.getVersionName());
  }
}
