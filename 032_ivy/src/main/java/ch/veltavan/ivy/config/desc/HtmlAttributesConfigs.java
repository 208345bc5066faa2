/*
 * Builds, once at class load, a fixed table of attribute descriptions for HTML tags (table, thead,
 * tbody, tfoot, tr, td, th, a, caption, img), keyed by lowercase tag name. Each tag description
 * gets the universal attributes, then a group named after the tag with its own entries, then the
 * single shared user-defined group. The align, valign and bgcolor entries are each created once
 * and added to several tag groups. Unknown tags fall back to the universal attributes.
 */
package ch.veltavan.ivy.config.desc;

import java.util.Hashtable;

/**
 * HTML attribute configurations
 */
public class HtmlAttributesConfigs
{
  private static Hashtable<String, ConfigDesc> tagAttributes = new Hashtable<String, ConfigDesc>();
  private static ConfigDesc universalAttributes;
  private static ch.veltavan.ivy.config.desc.ConfigDescGroup userDefinedGroup;
  /**
   * Group key; its description key is this plus ".desc", giving "user.defined.group.desc".
   */
  private static final String USER_DEFINED_GROUP = "user.defined.group";
  private static final String USER_DEFINED_GROUP_DESC = USER_DEFINED_GROUP + ".desc";
  /**
   * Bundle name passed to every description built here, so all label and description keys below
   * are looked up in it.
   */
  public static final String CONFIG_RESOURCE_BUNDLE = "ch.veltavan.ivy.config.desc.TextRes";

  static
  {
    String key = "universalAttributes";
    universalAttributes = new ConfigDesc(CONFIG_RESOURCE_BUNDLE, key, key + ".desc");
    {
      ConfigNode g = universalAttributes.addGroup("universalAttributes", "universalAttributes.desc");
      addEntry(g, "class");
      addEntry(g, "id");
      addEntry(g, "style");
      addEntry(g, "title");
    }
    // Holds no tag; it only creates the align, valign and bgcolor entries that several tag groups
    // then share as the same objects.
    ConfigDesc oftenUsedAttributes = new ConfigDesc(CONFIG_RESOURCE_BUNDLE);
    ConfigDescEntry align = addEntry(oftenUsedAttributes, "align", new String[] { "left", "center", "right", "justify"} );
    ConfigDescEntry valign = addEntry(oftenUsedAttributes, "valign", new String[] { "top", "middle", "bottom", "baseline" } );
    ConfigDescEntry bgColor = oftenUsedAttributes.addEntry("bgcolor", ConfigNodeType.HTML_COLOR, "bgcolor", "bgcolor.desc");

    {
      // This description exists only to create the group; the one group instance is added to every
      // tag below, so a change to it shows in all tags.
      ConfigDesc userDefindeConfigDesc = new ConfigDesc(CONFIG_RESOURCE_BUNDLE);
      userDefinedGroup = userDefindeConfigDesc
              .addGroup(USER_DEFINED_GROUP, USER_DEFINED_GROUP_DESC);
    }

    {
      ConfigDesc tag = new ConfigDesc(CONFIG_RESOURCE_BUNDLE, "table", "table.desc");
      tag.addAll(universalAttributes);
      ConfigNode g = tag.addGroup("table", "table.desc");
      // Table gets its own align entry because its choices lack "justify", unlike the shared
      // align.
      addEntry(g, "align", new String[] { "left", "center", "right" });
      addEntry(g, "border");
      g.add(bgColor);
      addEntry(g, "cellpadding");
      addEntry(g, "cellspacing");
      // The trailing comma adds no element: nine choices.
      addEntry(g, "frame", new String[] { "void", "above", "below", "hsides", "lhs", "rhs", "vsides", "box", "border", });
      addEntry(g, "rules", new String[] { "none", "groups", "rows", "cols", "all", });
      addEntry(g, "width");
      tag.add(userDefinedGroup);
      tagAttributes.put("table", tag);
    }
    
    {
      ConfigDesc tag = new ConfigDesc(CONFIG_RESOURCE_BUNDLE, "thead", "thead.desc");
      tag.addAll(universalAttributes);
      ConfigNode g = tag.addGroup("thead", "thead.desc");
      g.add(align);
      g.add(valign);      
      tag.add(userDefinedGroup);
      tagAttributes.put("thead", tag);
    }
    {
      ConfigDesc tag = new ConfigDesc(CONFIG_RESOURCE_BUNDLE, "tbody", "tbody.desc");
      tag.addAll(universalAttributes);
      ConfigNode g = tag.addGroup("tbody", "tbody.desc");
      g.add(align);
      g.add(valign);      
      tag.add(userDefinedGroup);
      tagAttributes.put("tbody", tag);
    }
    {
      ConfigDesc tag = new ConfigDesc(CONFIG_RESOURCE_BUNDLE, "tfoot", "tfoot.desc");
      tag.addAll(universalAttributes);
      ConfigNode g = tag.addGroup("tfoot", "tfoot.desc");
      g.add(align);
      g.add(valign);      
      tag.add(userDefinedGroup);
      tagAttributes.put("tfoot", tag);
    }
    {
      ConfigDesc tag = new ConfigDesc(CONFIG_RESOURCE_BUNDLE, "tr", "tr.desc");
      tag.addAll(universalAttributes);
      ConfigNode g = tag.addGroup("tr", "tr.desc");
      g.add(align);      
      g.add(bgColor);
      g.add(valign);      
      tag.add(userDefinedGroup);
      tagAttributes.put("tr", tag);
    }
    // the th tag reuses the attributes of the td group
    ConfigNode tdGroup;
    {
      ConfigDesc tag = new ConfigDesc(CONFIG_RESOURCE_BUNDLE, "td", "td.desc");
      tag.addAll(universalAttributes);
      {
        ConfigNode g = tag.addGroup("td", "td.desc");
        g.add(align);
        g.add(bgColor);
        addEntry(g, "colspan");
        addEntry(g, "height");
        // A single choice, so the attribute is either set to "nowrap" or left out.
        addEntry(g, "nowrap", new String[] { "nowrap" } );
        addEntry(g, "rowspan");
        g.add(valign);
        addEntry(g, "width");
        tdGroup = g;
      }
      tag.add(userDefinedGroup);
      tagAttributes.put("td", tag);
    }
    {
      ConfigDesc tag = new ConfigDesc(CONFIG_RESOURCE_BUNDLE, "th", "th.desc");
      tag.addAll(universalAttributes);
      // The th group has its own key, but its entries are copied from the td group, so th offers
      // the same attributes as td.
      tag.addGroup("th", "th.desc").addAll(tdGroup);
      tag.add(userDefinedGroup);
      tagAttributes.put("th", tag);
    }
    {
      ConfigDesc tag = new ConfigDesc(CONFIG_RESOURCE_BUNDLE, "a", "a.desc");
      tag.addAll(universalAttributes);
      ConfigNode g = tag.addGroup("a", "a.desc");
      addEntry(g, "target", new String[] { "_blank", "_self", "_parent", "_top" });
      addEntry(g, "accesskey");
      addEntry(g, "name");
      addEntry(g, "tabindex");
      tag.add(userDefinedGroup);
      tagAttributes.put("a", tag);
    }
    {
      ConfigDesc tag = new ConfigDesc(CONFIG_RESOURCE_BUNDLE, "caption", "caption.desc");
      tag.addAll(universalAttributes);
      ConfigNode g = tag.addGroup("caption", "caption.desc");
      // Caption align has its own choices, so it is not the shared align entry.
      addEntry(g, "align", new String[] { "top", "bottom", "left", "right" });
      tag.add(userDefinedGroup);
      tagAttributes.put("caption", tag);
    }
    {
      ConfigDesc tag = new ConfigDesc(CONFIG_RESOURCE_BUNDLE, "img", "img.desc");
      tag.addAll(universalAttributes);
      ConfigNode g = tag.addGroup("img", "img.desc");
      addEntry(g, "align", new String[] { "top", "middle", "bottom", "left", "right" });
      addEntry(g, "alt");
      addEntry(g, "border");
      addEntry(g, "height");
      addEntry(g, "hspace");
      addEntry(g, "vspace");
      addEntry(g, "width");
      tag.add(userDefinedGroup);
      tagAttributes.put("img", tag);
    }
  }

  /**
   * Creates a free-text STRING entry whose label key is the attribute name and whose description
   * key appends ".desc", e.g. "colspan" gives "colspan.desc".
   */
  private static ConfigDescEntry addEntry(ConfigNode node, String key)
  {
    return node.addEntry(key, ConfigNodeType.STRING, key, key + ".desc");
  }

  /**
   * Same as the two-argument form, but also passes the given values as the entry's choices.
   */
  private static ConfigDescEntry addEntry(ConfigNode node, String key, Object[] options)
  {
    return node.addEntry(key, ConfigNodeType.STRING, key, key + ".desc", options);
  }

  /**
   * Lookup is exact and case-sensitive, so "TD" yields the universal attributes rather than td's;
   * a null tag name makes Hashtable.get throw NullPointerException.
   */
  public static ConfigDesc getHtmlAttributesConfig(String tagName)
  {
    ConfigDesc config = tagAttributes.get(tagName);
    if (config == null)
    {
      config = universalAttributes;
    }
    return config;
  }  
  
  /**
   * The same group instance that is attached to every tag description.
   */
  public static ConfigDescGroup getUserDefinedGroup()
  {
    return userDefinedGroup;
  }
}
