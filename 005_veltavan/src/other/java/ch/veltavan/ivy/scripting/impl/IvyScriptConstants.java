package ch.veltavan.ivy.scripting.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Interface fields are implicitly public, static and final. The list rejects changes.
 */
public interface IvyScriptConstants
{
  /**
   * List of variables that cannot be used in the IvyScript
   */
  List<String> RESERVED_VARIABLE_NAMES = Collections.unmodifiableList(Arrays.asList("ivy"));
}
