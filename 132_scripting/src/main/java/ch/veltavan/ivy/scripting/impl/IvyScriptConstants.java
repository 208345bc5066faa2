package ch.veltavan.ivy.scripting.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface IvyScriptConstants
{
  /**
   * The marker for a List Literal Begin (an IvyScript Chart List)
   */
  String BEGIN_LIST = "[";

  /**
   * The marker for a List Literal End (an IvyScript Chart List)
   */
  String END_LIST = "]";

  /**
   * A Constant containing a separator expression used to separate variables, table field values, 
   * function parameters and list items
   */
  String SEPARATOR = ",";

  /**
   * Unmodifiable, so changing it throws UnsupportedOperationException. It holds the single name
   * "ivy".
   */
  static final List<String> RESERVED_VARIABLE_NAMES =  Collections.unmodifiableList(Arrays.asList("ivy"));

  /**
   * The base path where the properties are stored
   */
  String CONFIGFILE_PATH = ".settings/ch.veltavan.ivy.scripting.any";

  /**
   * The name of the property for imports in the configuration file
   */
  String CONFIGPROPERTY_IMPORTS = "imports";
}
