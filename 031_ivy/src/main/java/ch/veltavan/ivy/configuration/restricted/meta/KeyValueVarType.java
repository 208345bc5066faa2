/*
 * Variable type for key-value settings, holding the names given for the key and value parts as
 * passed, with no checks.
 */
package ch.veltavan.ivy.configuration.restricted.meta;

import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;

public class KeyValueVarType extends VarType
{
  private final String keyName;
  private final String valueName;

  public KeyValueVarType(String keyName, String valueName)
  {
    super(ConfigValueFormat.KEYVALUE);
    this.keyName = keyName;
    this.valueName = valueName;
  }

  public String keyName()
  {
    return keyName;
  }

  public String valueName()
  {
    return valueName;
  }
}
