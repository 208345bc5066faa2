package ch.veltavan.ivy.process.extension.impl;

import ch.veltavan.ivy.process.extension.IProcessExtension;
import ch.veltavan.util.PropertiesUtil;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class Lts10Config
{
  /* 
   * Converts multi value configs into the legacy single string format.
   */
  public static String toLegacyFormat(Map<String, String> configs)
  {
    // A non-blank value under LEGACY_KEY wins, and all other keys are ignored.
    var legacySingle = configs.get(IProcessExtension.LEGACY_KEY);
    if (StringUtils.isNotBlank(legacySingle))
    { // legacy single value is returned as is
      return legacySingle;
    }
    var props = new Properties();
    // Otherwise every entry is serialized in properties format. A null key or value makes putAll
    // throw NullPointerException.
    props.putAll(configs);
    return PropertiesUtil.toString(props); // convert
  }
  
}
