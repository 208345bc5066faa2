package ch.veltavan.ivy.cm.impl;

import ch.veltavan.ivy.cm.ContentObject;

public interface ICmMacro
{

  /** Parses the rawContent for nested macros and executes them. */
  public String expandEmbedded(String rawContent);

  /**
   * With no extra arguments, args is an empty array.
   */
  public String execute(ContentObject contextCms, Object... args);

}
