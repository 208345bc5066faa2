/*
 * Maps a DOM element to its entry in the bundled default-actions.xml and derives from that entry
 * either an attribute editor instance or a list of editable attribute descriptors. One shared
 * instance parses the XML once. getContextElement finds the first "element" entry whose "tag-name"
 * matches the element, by local name and, for wildcard names, by namespace, and caches it under a
 * local-name/namespace key. getEditorFor creates the entry's editor class by reflection, while
 * getEditableAttributes expands each "attribute" entry, matching wildcard names against the
 * element's known attributes, into descriptors that carry a hint text and SmartAction classes.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEView;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.IAttributeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions.SmartAction;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.composite.CompositeEditor;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.SearchPattern;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class DefaultActionContext 
{
  private static final Logger LOGGER = Logger.getLogger(DefaultActionContext.class);  
  
  /**
   * Used when an entry has no editor-class attribute or a blank one.
   */
  private static final String DEFAULT_EDITOR_CLASS = CompositeEditor.class.getName();
  /**
   * Created lazily by getInstance without synchronization; it stays null if parsing failed, so a
   * later call tries construction again.
   */
  private static DefaultActionContext fInstance;
  private Document fContext;  
  /**
   * Keyed by "localName/namespaceURI"; an element without a namespace gives a key such as
   * "button/null", because StringBuilder appends null as text. Only matched entries are stored, so
   * an element with no entry is rescanned on every lookup.
   */
  private Map<String, Element> fCachedContext = new HashMap<>();
  
  private DefaultActionContext() throws SAXException, IOException, ParserConfigurationException {
    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    // The resource name is resolved relative to this class's package.
    InputStream resourceAsStream = DefaultActionContext.class.getResourceAsStream("default-actions.xml");
    fContext = dBuilder.parse(resourceAsStream);
    resourceAsStream.close();
  }
  
  public static DefaultActionContext getInstance() {
    if(fInstance == null) {      
      try {
        fInstance = new DefaultActionContext();
      } catch (SAXException | IOException | ParserConfigurationException e) {

      }
    }
    return fInstance;
  }
  
  /**
   * Returns null both when no entry matches the element and when loading, casting or constructing
   * the class fails; failures are logged. The class needs a public (Composite, Element)
   * constructor, and the view is passed as the Composite argument.
   */
  public IAttributeEditor getEditorFor(GEView geView, Element element) {    
    try {    
      Element context = getContextElement(element);
      if (context == null) {
        return null; 
      }
      String editorClass = context.getAttribute("editor-class");
      if (StringUtils.isBlank(editorClass)) {
        editorClass = DEFAULT_EDITOR_CLASS;
      }
      Class<?> clazz = Class.forName(editorClass);
      Constructor<?> constructor = clazz.getConstructor(Composite.class, Element.class);
      return (IAttributeEditor) constructor.newInstance(geView, element);
      
    } catch (Exception e) {
      LOGGER.error("Can't create editor for " + element.getNodeName(), e);
      return null;
    } 
  }
  
  /**
   * Descriptors follow the order of the "attribute" entries. getElementsByTagName searches all
   * descendants of the entry, so nested attribute elements count too. Returns an empty list when
   * the element has no entry.
   */
  public Collection<AttributeDescriptor> getEditableAttributes(Element element) {    
    List<AttributeDescriptor> attrs = new ArrayList<>(); 
    Element elementInfo = getContextElement(element);
    if (elementInfo == null) {
      return attrs;
    }
    
    NodeList definedAttrs = elementInfo.getElementsByTagName("attribute");    
    for (int i = 0; i < definedAttrs.getLength(); i++) {
      Element attrInfo = ((Element)definedAttrs.item(i));
      String attributeName = attrInfo.getAttribute("name");
      List<AttributeDescriptor> attrsDescriptors = new ArrayList<>();
      
      // For example, a name "on*" expands to one descriptor per known attribute that matches, such
      // as "onclick" and "onblur", and each shares this entry's hint and actions.
      if (isPattern(attributeName)) {     
        attrsDescriptors.addAll(getMatchedAttribues(attrInfo, element));
      } else {
        attrsDescriptors.add(createDescriptorForAttribute(attrInfo, element, attributeName));
      }
      
      // Duplicates are judged by AttributeDescriptor's equals, so an attribute listed both
      // explicitly and through a wildcard appears once, at its first position.
      for (AttributeDescriptor attr : attrsDescriptors) {
        if (!attrs.contains(attr)) {
          attrs.add(attr);
        }
      }
    }
    return attrs;
  }

  private List<AttributeDescriptor> getMatchedAttribues(Element attrInfo, Element element) {
    String patternName = attrInfo.getAttribute("name");  
    SearchPattern searcher = new SearchPattern();
    searcher.setPattern(patternName);
    List<AttributeDescriptor> foundAttribute = new ArrayList<>();
    // Candidate names come from PropertyPageDescriptorQuery for this element, not from the
    // element's present attributes, so attributes that are not yet set can still match.
    List<String> allAttributes = PropertyPageDescriptorQuery.getInstance(element).getAllAttributes();    
    for (String attrName : allAttributes) {
      if (searcher.matches(attrName)) {
        AttributeDescriptor attrDescriptor = createDescriptorForAttribute(attrInfo, element, attrName);
        foundAttribute.add(attrDescriptor);
      }
    }
    return foundAttribute;
  }

  private AttributeDescriptor createDescriptorForAttribute(Element context, Element element, String attr) {
    String hint = context.getAttribute("hint");
    List<Class<?>> actionClasses = getActionClasses(context);      
    String editor = context.getAttribute("editor");      
    // An empty hint falls back to the attribute name itself as the display text.
    return new AttributeDescriptor(element, attr, StringUtils.isEmpty(hint) ? attr : hint, actionClasses, editor);
  }

  /**
   * A name containing "?" or "*" is treated as a SearchPattern wildcard: "value" is literal, while
   * "on*" is a pattern.
   */
  private boolean isPattern(String attribute) {
    if (!StringUtils.contains(attribute, "?") && !StringUtils.contains(attribute, "*")) {
      return false;
    }
    return true;
  }
  
  private Element getContextElement(Element element) {  
    StringBuilder key = new StringBuilder(element.getLocalName());
    key.append('/').append(element.getNamespaceURI());
    
    if (!fCachedContext.containsKey(key.toString())) {
      // cacheContext stores nothing when no entry matches, so get then returns null for that
      // element.
      cacheContext(element);
    }
    return fCachedContext.get(key.toString());
  }
  
  /**
   * A class that cannot be loaded, or that does not extend SmartAction, is logged and skipped
   * instead of failing the whole descriptor. Actions nested anywhere below the entry are included.
   */
  private List<Class<?>> getActionClasses(Element attrInfo) {
    List<Class<?>> actionClasses = new ArrayList<>();
    NodeList actions = attrInfo.getElementsByTagName("action");
    for (int i = 0; i < actions.getLength(); i++) {
      Element actionInfo = (Element)actions.item(i);
      try {
        Class<?> actionClass = Class.forName(actionInfo.getAttribute("class"));
        if (SmartAction.class.isAssignableFrom(actionClass)) {
          actionClasses.add(actionClass);       
        } else {
          LOGGER.error(actionClass + " must be sub class of " + SmartAction.class.getName());
        }
      } catch (ClassNotFoundException e) {
        LOGGER.error("Can't find class for " + actionInfo.getAttribute("class"), e);
      }      
    }
    return actionClasses;
  }

  private void cacheContext(Element element) {
    // Entries are tried in document order and the first match wins, so a broad wildcard entry
    // placed earlier hides more specific entries after it.
    NodeList definedElements = fContext.getElementsByTagName("element");    
    
    for(int i = 0; i < definedElements.getLength(); i++) {
      Element elementInfo = (Element)definedElements.item(i);
      // Only the first tag-name descendant of each entry is consulted.
      Element tagInfo = (Element)elementInfo.getElementsByTagName("tag-name").item(0);
      if (isMatch(element, tagInfo)) {
        StringBuilder elementId = new StringBuilder(element.getLocalName());
        elementId.append('/').append(element.getNamespaceURI());
        fCachedContext.put(elementId.toString(), elementInfo);
        return;
      }
    }
  }

  /**
   * A literal name compares only the local name and ignores the namespace.
   */
  private boolean isMatch(Element element, Element tagInfo) {
    String tagName = tagInfo.getAttribute("local-name");
    if (!isPattern(tagName)) {
      return StringUtils.equals(tagName, element.getLocalName());
    } else {
      SearchPattern searcher = new SearchPattern();
      searcher.setPattern(tagName);
      if (searcher.matches(element.getLocalName())) {
        NodeList tagURIs = tagInfo.getElementsByTagName("namespace");
        // A wildcard entry without namespace children matches only unprefixed elements, whose
        // local name equals their node name. For example, "h:form" has node name "h:form" and
        // local name "form", so it is not accepted here.
        if (tagURIs.getLength() == 0 && element.getLocalName().equals(element.getNodeName())) {
          return true; // no prefix
        }
        // Otherwise the element is accepted if any namespace child's uri pattern matches its
        // namespace URI; a prefixed element checked against an entry with no namespace children
        // falls through to false.
        for (int j = 0; j < tagURIs.getLength(); j++) {
          Element namespace = (Element)tagURIs.item(j);
          searcher.setPattern(namespace.getAttribute("uri"));
          if (searcher.matches(element.getNamespaceURI())) {
            return true;
          }
        }
      } else {
        return false;
      }
    }
    return false;
  }
  
}
