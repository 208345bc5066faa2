/*
 * Reads the language-specific part of a DOM element: the xml:lang attribute as a Locale, the text
 * of the name, nameStyle and desc children, and tables of tool and version entries. The
 * constructor caches the element's child list, and every lookup scans only those direct children
 * by node name. Text is collected by a recursive walk that joins all text, CDATA and entity
 * content below a node, so nested markup contributes its text without tags.
 */
package ch.veltavan.ivy.components.wrap;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class LanguageElementWrapper
{     
  static String LANGUAGE_ATTRIBUTE     = "xml:lang";
  static String NAME_ROOT              = "nameMultiLang";                          
  static String NAME_EXTENDED_ROOT     = "nameMultiLangExtended";                  
  static String NAME                   = "name";                                   
  static String NAME_STYLE             = "nameStyle";                              
  static String DESCR                  = "desc";                                   
  static String TOOLS                  = "tools";                                  
  static String TOOL_ROW               = "toolRow";                                
  static String TOOL_NAME              = "toolName";                               
  static String URL                    = "url";                                    
  static String VERSIONS               = "versions";                               
  static String VERSION_ROW            = "versionRow";                             
  static String VERSION_NO             = "versionNo";                              
  static String VERSION_DATE           = "date";                                   
  static String VERSION_MOD            = "mod";                                    
  static String VERSION_BY             = "by";                                     
  static String VERSION_PREVIOUS       = "previousNo"; 
  static String LANGUAGE               = "language"; 
  
  private Element    myElement;
  private NodeList   childNodes;
  
  
  /**
   * languageElement must not be null, because its children are read here.
   */
  public LanguageElementWrapper(Element languageElement)
  {
    myElement = languageElement;
    childNodes = myElement.getChildNodes();
  } 
  
  Locale getLanguage()
  {
    // Only the language part is set, so an attribute value of de gives the locale de with no
    // country.
    String lang = myElement.getAttribute(LANGUAGE_ATTRIBUTE);
    return new Locale(lang, "");
  } 
  
  /**
   * getChild returns null when there is no name child, and getText passes that null on, so a
   * missing child gives null rather than an empty string.
   */
  String getName()
  {
    Element e = getChild(NAME);
    return getText(e);
  }
  
  String getNameStyle()
  {
    Element e = getChild(NAME_STYLE);
    return getText(e);
  }
  
  String getDescription()
  {
    Element e = getChild(DESCR);
    return getText(e);
  }
  
  Tool[] getToolTable() 
  {
    // Only direct children named tool are collected, in document order, with one Tool per match.
    // The array is empty when there are none.
    Element[] es = getChilds("tool");   
    Tool tools[] = new Tool[es.length]; 
    for (int i=0;i<es.length;i++) 
    {
      Element element = es[i];
      Tool crtTool = new Tool();
      tools[i] = crtTool; 
      NodeList nl = element.getChildNodes();
      // each entry is searched from the position of the previous one on
      int j=0;
      for (;;j++) 
      {
        // Nodes are matched with getNodeName, so whitespace text nodes, named #text, never match
        // and are stepped over.
        if (TOOL_NAME.equals(nl.item(j).getNodeName()))
        {
          crtTool.setToolName(getText(nl.item(j)));
          break;
        }
      }
      // break leaves j on the toolName node, so this loop re-tests that node first and then moves
      // on. For children [#text, toolName, #text, url], the name is found at j=1 and the url at
      // j=3.
      for (;;j++) 
      {
        if (URL.equals(nl.item(j).getNodeName()))
        {
          crtTool.setUrl(getText(nl.item(j)));
          break;
        }
      }      
    }  
    return tools;
  }
  
  Version[] getVersionTable()    
  {
    Element[] es = getChilds("version");   
    Version versions[] = new Version[es.length];       
    for (int i=0;i<es.length;i++) 
    {
      Element element = es[i];
      Version crtVersion = new Version();
      versions[i] = crtVersion;
      NodeList nl = element.getChildNodes();
      // each entry is searched from the position of the previous one on
      int j=0;
      // The five children must appear in the order versionNo, date, mod, by, previousNo. Without
      // whitespace nodes between them, j stops at 0, 1, 2, 3 and 4.
      for (;;j++) 
      {
        if (VERSION_NO.equals(nl.item(j).getNodeName()))
        {
          crtVersion.setVersionNo(getText(nl.item(j)));
          break;
        }
      }
      for (;;j++) 
      {
        if (VERSION_DATE.equals(nl.item(j).getNodeName()))
        {
          crtVersion.setDate(getText(nl.item(j)));
          break;
        }
      }
      for (;;j++) 
      {
        if (VERSION_MOD.equals(nl.item(j).getNodeName()))
        {
          crtVersion.setMod(getText(nl.item(j)));
          break;
        }
      }          
      for (;;j++) 
      {
        if (VERSION_BY.equals(nl.item(j).getNodeName()))
        {
          crtVersion.setBy(getText(nl.item(j)));
          break;
        }
      }
      for (;;j++) 
      {
        if (VERSION_PREVIOUS.equals(nl.item(j).getNodeName()))
        {
          crtVersion.setPreviousNo(getText(nl.item(j)));
          break;
        }
      }
    }
    return versions;
  }
  
  /**
   * Returns the first matching direct child in document order and ignores later duplicates.
   */
  private Element getChild(String name)
  {
    for(int i=0; i<childNodes.getLength(); i++)
    {
      if (name.equals(childNodes.item(i).getNodeName()))
        return (Element)childNodes.item(i);
    }
    return null;
  }
  
  /**
   * Matches keep document order. No match gives a zero-length array, never null.
   */
  private Element[] getChilds(String name)
  {
    ArrayList<Element> list = new ArrayList<Element>();
    for(int i=0; i<childNodes.getLength(); i++)
    {
      if (name.equals(childNodes.item(i).getNodeName()))
        list.add((Element)childNodes.item(i));
    }
    Element[] result = new Element[list.size()];
    list.toArray(result);
    return result;
  }
  
  /**
   * A null node gives null, while an element without text gives an empty string, so callers can
   * tell a missing child from an empty one.
   */
  private static String getText(Node node)
  {
    if (node == null)
    {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    getText(node, sb);
    return sb.toString();
  }

  /**
   * Collects the text below the node, not the node's own value. Element and entity-reference
   * children are walked recursively, text, CDATA and entity nodes add their value, and comments
   * fall to default and are skipped. Example: <desc>a<b>c</b><!--x-->d</desc> yields acd.
   */
  private static void getText(Node node, StringBuilder sb)
  {
    NodeList nodeList = node.getChildNodes();

    for (int i = 0; i < nodeList.getLength(); i++) 
    {
      Node currentNode = nodeList.item(i);
      switch (currentNode.getNodeType()) {
        case Node.ELEMENT_NODE:
          getText(currentNode, sb);
          break;
        case Node.TEXT_NODE:
          sb.append(currentNode.getNodeValue());
          break;
        case Node.CDATA_SECTION_NODE:
          sb.append(currentNode.getNodeValue());
          break;
        case Node.ENTITY_REFERENCE_NODE:
          getText(currentNode, sb);
          break;
        case Node.ENTITY_NODE:
          sb.append(currentNode.getNodeValue());
          break;
        case Node.DOCUMENT_NODE :
          getText(currentNode, sb);
          break;
        default:
          break;
      }
    } 
  } 
}
