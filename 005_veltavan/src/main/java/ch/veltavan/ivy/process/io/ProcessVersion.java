package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.json.history.JsonVersion;

/**
 * first json support: version 9.4.8
 */
public interface ProcessVersion
{
  /**
   * latest json version
   */
  JsonVersion LATEST = new JsonVersion("12.0.0");

  /**
   * Lower bound of the JSON process formats; LATEST is the upper bound.
   */
  JsonVersion FIRST_JSON = new JsonVersion("9.4.8");
}
