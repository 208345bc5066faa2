/*
 * Turns a string map into one legacy config text: a non-blank "converted" entry is returned as is,
 * otherwise every entry is rendered as properties text.
 */
package ch.veltavan.ivy.process.extension.impl;

import ch.veltavan.util.PropertiesUtil;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class Lts10Config
{
  private static final String LEGACY_KEY = "converted";

  public static String toLegacyFormat(Map<String,String> configs)
  {
    String legacySingle = configs.get(LEGACY_KEY);
    if (StringUtils.isNotBlank(legacySingle))
    {
      return legacySingle;
    }

    // Also reached when "converted" exists but is blank; that entry is then written along with the
    // others.
    Properties props = new Properties();
    props.putAll(configs);
    return PropertiesUtil.toString(props);  
  }

}
