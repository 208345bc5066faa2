/*
 * Wraps the XML text kept in a field's XML aspect and gives typed access to its name, style,
 * description, tools and swimlane data. The text is parsed lazily with JAXB into an ElementInfo
 * tree, while getXmlName and getDescription read from the raw text through a separate read
 * strategy. Setters change the tree, usually notify the facade through changed, and then
 * saveXmlToTextPort marshals the tree, refreshes the raw text and read strategy, and writes the
 * text back to the field through a text command. One JAXB context is built once and shared by
 * every instance.
 */
package ch.veltavan.ivy.components.wrap;

import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.exception.ReadOnlyException;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.acl.zports.ZTextPortWriter;
import ch.veltavan.ivy.process.model.diagram.lane.SwimlaneType;
import ch.veltavan.ivy.process.model.diagram.value.Color;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.StringUtils;

/**
 * Wrapper class for the XML object.
 * <p>Basically a just normal java class without JAXB annotations.
 * The attributes and methods represent the XMl document stored in the {@link Aspects#XML} aspect of a field.
 * It wraps the {@link ElementInfo} root node from the XML structure.</p>
 */
public class ElementInfoAccess {

  /**
   * Used when the constructor gets an empty string; the constructor also prebuilds the matching
   * tree, so this text is never parsed.
   */
  final static String DEFAULT_XML = 
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
    "<elementInfo>\n" +
    "    <language xml:lang=\"de\"/>\n" +
    "</elementInfo>\n";
  private static final int VERTICAL_GRADIENT_COLOR_SPAN = 4000;
  private static final int HORIZONTAL_GRADIENT_COLOR_SPAN = 5000;
      
  private static final Logger LOGGER = Logger.getPackageLogger(ElementInfoAccess.class);
  private static ObjectFactory objectFactory = new ObjectFactory();

  /**
   * Shared by all instances and created only inside the synchronized getJaxbContext.
   */
  static JAXBContext lazyJaxbContext;
  private final ZField field;
  /**
   * Text last handed to the read strategy: the constructor argument or the most recent result of
   * asXmlDocument().
   */
  private String rawXmlDocument;
  /**
   * Stays null until the first getRootElement call, unless the constructor already built the
   * default tree.
   */
  private ElementInfo lazyRootElement;
  private final XmlReadStrategy readStrategy = new XmlReadStrategy.StaxStreamReadStrategy();
  
  /**
   * Only the exact empty string gets the default document; null is stored and parsed like any
   * other text.
   */
  public ElementInfoAccess(ZField zField, String xml) {
    if ("".equals(xml)) {
      xml = DEFAULT_XML;
      lazyRootElement = createDefaultElementInfo();
    }
    this.field = zField;
    this.rawXmlDocument = xml;
    readStrategy.setXml(rawXmlDocument);
  }

  /**
   * Marshals the current tree and hands the result to the read strategy, so getXmlName and
   * getDescription see changes only after this runs.
   */
  public String asXmlDocument() {
    rawXmlDocument = asXmlDocument(getRootElement());
    readStrategy.setXml(rawXmlDocument);
    return rawXmlDocument;
  }

  private ElementInfo getRootElement() {
    if (lazyRootElement == null) {
      // The parsed javaClass attribute is cleared, and JAXB omits null attributes, so it is
      // dropped when the tree is written back.
      try {
        lazyRootElement = parseWithJaxb(rawXmlDocument);
        lazyRootElement.setJavaClass(null);
      }
      catch (UnmarshalException ex) {
        // Parse failure surfaces to callers as an unchecked exception naming the field and the
        // text.
        throw new IllegalArgumentException("Could not create ElementInfoAccess for the field " + field + " and String " + rawXmlDocument, ex);
      }
    }
    return lazyRootElement;
  }

  /** Parses the document with JAXB.
   * Tries to parse the document in different ways
   * - first parse the document as contained
   * - then replace invalid characters and parse 
   * - if parsing at some point succeeds, then take the document with the 
   *   last repaired version, and return. 
   */
  private static ElementInfo parseWithJaxb(String xmldocument) throws UnmarshalException {
    try {
      // First attempt with the text as given; the broad catch also covers runtime failures such as
      // the cast in unmarshal.
      return unmarshal(xmldocument);
    }
    catch (Exception ex) {
      LOGGER.warn("Cannot parse document\n{0}", ex, xmldocument);
      // Second attempt on a copy where control characters become spaces.
      xmldocument = replaceUnparsableCharacters(xmldocument, (char)0x20);
      try {
        return unmarshal(xmldocument);
      }
      catch (Exception xmlRepaired) {
        LOGGER.warn("Still cannot parse document\n", ex, xmldocument);
        createXmlDocument();
        try {
          // Third attempt, on the repaired text; only a JAXB failure here ends parsing, wrapped
          // for getRootElement to convert.
          return unmarshal(xmldocument);
        } catch (JAXBException jaxbEx) {
          throw new UnmarshalException("Cannot read document", jaxbEx);
        }
      }
    }
  }

  private static ElementInfo unmarshal(String xmldocument) throws JAXBException {
    // A new unmarshaller and input factory are made per call, so nothing mutable is shared between
    // threads.
    Unmarshaller unmarshaller = getJaxbContext().createUnmarshaller();
    // no DTDs and no external entities
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // Disabling DTDs and external entities keeps the parser from loading content from outside the
    // given string.
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    try {
      XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(xmldocument));
      // Assumes the root element binds to ElementInfo; any other root fails the cast.
      return (ElementInfo) unmarshaller.unmarshal(reader);
    } catch (XMLStreamException ex) {
      throw new UnmarshalException(ex);
    }
  }

  /**
   * Synchronized so that concurrent first calls build the context once.
   */
  private static synchronized JAXBContext getJaxbContext() throws UnmarshalException {
    if (lazyJaxbContext == null) {
      try {
        // Built with the thread context class loader set for this class, from the package path,
        // where JAXB finds the ObjectFactory registry.
        lazyJaxbContext = new ThreadContextClassLoaderContext(ElementInfoAccess.class)
                .callInContext(() -> JAXBContext.newInstance("ch.veltavan.ivy.components.wrap"));
      } catch (Exception ex) {
        // Left null so the next call tries again instead of keeping a broken context.
        lazyJaxbContext = null; 
        throw new UnmarshalException("Cannot initialize jaxb", ex);
      }
    }
    return lazyJaxbContext;
  }

  /**
   * Only the first language element is used; the getter never returns null, and an empty list gets
   * one created language before it is read again.
   */
  private Language getLanguageElement() {
    List<Language> languages = getRootElement().getLanguages();
    if (languages == null || languages.isEmpty()) {
      createLanguage();
      return getRootElement().getLanguages().get(0);
    }
    return languages.get(0);
  }

  /**
   * RETURNS default name in case of null-root
   */
  public String getName() {
    // Reads the field's NAME aspect, not the XML, and falls back to "".
    return new ZTextPortReader(field).getAspect(Aspects.NAME, "");
  }

  /**
   * name in the element info
   */
  public String getXmlName() {
    return readStrategy.getName();
  }

  /**
   * Change the name in the drawn text
   */
  public void setName(String newName, ZFacade zFacade) {
    new ZTextPortWriter(zFacade, field).setAspect(Aspects.NAME, newName);
  }

  /**
   * Change the name in the XML file
   */
  public void setXmlName(String newName, ZFacade zFacade) {
    getLanguageElement().setName(newName);
    //also delete invalid style
    getLanguageElement().setNameStyle(null);
    changed(zFacade);
    saveXmlToTextPort(zFacade);
  }

  /**
   * The style of the name specified in css2 format, returned "" if not set.
   * valid: Newline at the end
   * 
   * @return the style or "" if not defined
   */
  public String getNameStyle() {
    Language language = getLanguageElement();
    String style = language.getNameStyle();
    if (style == null) {
      // for backward compatibility and for setNameAndStyle(name,null)
      return "";
    }
    // A non-empty style without a trailing newline gets one, stored back in the tree but not
    // saved; for example "color:red" is returned as "color:red\n".
    if (style.length() > 0 && style.charAt(style.length() - 1) != '\n') {
      style += '\n';
      language.setNameStyle(style);
    }
    return style;
  }

  /**
   * Use null on setStyle for no style
   * 
   * @param newName
   * @param newStyle
   */
  public void setNameAndStyle(String newName, String newStyle, ZFacade zFacade) {
    getLanguageElement().setName(newName);
    // Whitespace-only styles become null, so no nameStyle element is written; "  " is stored as
    // null.
    if (newStyle != null && newStyle.trim().length() == 0) {
      newStyle = null;
    }
    getLanguageElement().setNameStyle(newStyle);
    // With a null facade the tree changes only in memory: no notification and no write-back, so
    // the read strategy keeps the old name.
    if (zFacade != null) {
      changed(zFacade);
      saveXmlToTextPort(zFacade);
    }
  }


  /**
   * @return description of the element
   */
  public String getDescription() {
    // Comes from the read strategy, so it reflects the text last passed to it, not unsaved tree
    // changes.
    return readStrategy.getDescription();
  }

  /**
   * @param descr
   *          description (null for none)
   */
  public void setDescription(String descr, ZFacade zFacade) {
    // Blank descriptions are stored as null; "   " removes the desc element.
    if (descr != null && descr.trim().length() == 0) {
      descr = null;
    }
    getLanguageElement().setDesc(descr);
    changed(zFacade);
    saveXmlToTextPort(zFacade);
  }

  public Tool[] getTools() {
    List<Tool> tools = getLanguageElement().getTools();
    // Returns a new array; changing the array does not change the tree's list.
    return tools.toArray(new Tool[tools.size()]);
  }

  public void setTools(Tool[] table, ZFacade zFacade) {
    // Clears first, so a null table leaves the element with no tools.
    getLanguageElement().getTools().clear();
    if (table != null) {
      getLanguageElement().getTools().addAll(Arrays.asList(table));
    }
    changed(zFacade);
    saveXmlToTextPort(zFacade);
  }

  public String[] getSwimlaneLabels() {
    List<SwimlaneLabel> swimlaneLabels = getLanguageElement().getSwimlaneLabels();
    List<String> labels = new ArrayList<String>(swimlaneLabels.size());
    for (SwimlaneLabel label : swimlaneLabels) {
      labels.add(label.getValue());
    }
    // Padding happens only when no labels are stored: with 0 labels and 3 colors the result is
    // three empty strings; stored labels are returned as they are, even if fewer than the colors.
    if (swimlaneLabels.isEmpty()) {
      int length = getSwimlaneColors().length;
      for (int pos = labels.size(); pos < length; pos++) {
        labels.add("");
      }
    }
    return labels.toArray(new String[labels.size()]);
  }

  public void setSwimlaneLabels(String[] swimlaneNames, ZFacade zFacade) {
    List<SwimlaneLabel> labels = getLanguageElement().getSwimlaneLabels();
    labels.clear();
    for (String label : swimlaneNames) {
      // Each name gets its own new label element, added in array order.
      SwimlaneLabel swimlaneLabel = objectFactory.createSwimlaneLabel();
      labels.add(swimlaneLabel);
      swimlaneLabel.setValue(label);
    }
    changed(zFacade);
    saveXmlToTextPort(zFacade);
  }

  public int[] getSwimlaneSizes() {
    List<Integer> sizes = getRootElement().getSwimlaneSizes();
    int[] result = new int[sizes.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = sizes.get(i).intValue();
    }
    return result;
  }

  public void setSwimlaneSizes(int[] swimlaneSizes, ZFacade zFacade) {
    List<Integer> sizes = getRootElement().getSwimlaneSizes();
    sizes.clear();
    for (int size : swimlaneSizes) {
      sizes.add(size);
    }
    changed(zFacade);
    saveXmlToTextPort(zFacade);
  }

  public Boolean verticalSwimmlaneOrientation() {
    // May be null when the orientation element is absent.
    return getRootElement().swimlaneOrientation;
  }

  public void setSwimlanesVertical(Boolean vertical, ZFacade zFacade) {
    getRootElement().swimlaneOrientation = vertical;
    changed(zFacade);
    saveXmlToTextPort(zFacade);
  }

  public List<String> getSwimlaneTypes() {
    // The swimlane sizes set the count; types are cut or padded with LANE, so 3 sizes and types
    // [X] give [X, LANE, LANE].
    int swimlaneCount = getRootElement().getSwimlaneSizes().size();
    List<String> swimlineTypes = getRootElement().getSwimlaneTypes();
    List<String> result = new ArrayList<String>();
    for (int i = 0; i < swimlaneCount; i++) {
      result.add(swimlineTypes.size() > i ? swimlineTypes.get(i) : SwimlaneType.LANE.name());
    }
    return result;
  }

  public void setSwimlaneTypes(List<String> swimlaneTypes, ZFacade zFacade) {
    List<String> types = getRootElement().getSwimlaneTypes();
    types.clear();
    types.addAll(swimlaneTypes);
    changed(zFacade);
    saveXmlToTextPort(zFacade);
  }

  public List<Integer> getSwimlaneSpaceBefores() {
    // Same rule as swimlane types, padding with 0: 2 sizes and no stored values give [0, 0].
    int swimlaneCount = getRootElement().getSwimlaneSizes().size();
    List<Integer> spaceBefores = getRootElement().getSwimlaneSpaceBefores();
    List<Integer> result = new ArrayList<Integer>();
    for (int i = 0; i < swimlaneCount; i++) {
      result.add(spaceBefores.size() > i ? spaceBefores.get(i) : 0);
    }
    return result;
  }

  public void setSwimlaneSpaceBefores(List<Integer> laneSapceBefores, ZFacade zFacade) {
    List<Integer> spaceBefores = getRootElement().getSwimlaneSpaceBefores();
    spaceBefores.clear();
    spaceBefores.addAll(laneSapceBefores);
    changed(zFacade);
    saveXmlToTextPort(zFacade);
  }
  
  public Color[] getSwimlaneColors() {
    List<SwimlaneColor> swimlaneColors = getRootElement().getSwimlaneColors();
    Color[] colors = new Color[swimlaneColors.size()];
    int pos = 0;
    for (SwimlaneColor swimlaneColor : swimlaneColors) {
      // Each stored integer is turned into a Color through Color.formRgb.
      colors[pos] = Color.formRgb(swimlaneColor.getValue());
      pos++;
    }
    return colors;
  }
  
  public boolean[] getSwimlaneGradients() {
    List<SwimlaneColor> swimlaneColors = getRootElement().getSwimlaneColors();
    boolean[] gradients = new boolean[swimlaneColors.size()];
    for (int i = 0; i < swimlaneColors.size(); i++) {
      // A missing gradient attribute counts as true, through SwimlaneColor.isGradient.
      gradients[i] = swimlaneColors.get(i).isGradient();
    }
    return gradients;
  }

  public void setSwimlaneColorsPlain(Color[] swimlaneColors, final boolean[] hasGradients, ZFacade zFacade) {
    List<SwimlaneColor> colors = getRootElement().getSwimlaneColors();
    colors.clear();
    // hasGradients must be at least as long as swimlaneColors; index i of both arrays form one
    // color entry.
    for (int i = 0; i < swimlaneColors.length; i++) {
      SwimlaneColor swimlaneColor = objectFactory.createSwimlaneColor();
      swimlaneColor.setValue(swimlaneColors[i].asRgb());
      swimlaneColor.setGradient(hasGradients[i]);
      colors.add(swimlaneColor);
    }
    changed(zFacade);
    saveXmlToTextPort(zFacade);
  }

  /**
   * Synchronized on the instance and rechecks emptiness, so concurrent calls add at most one
   * language; changed(null) notifies no one.
   */
  private final synchronized void createLanguage() {
    List<Language> languages = getRootElement().getLanguages();
    if (languages.isEmpty()) {
      languages.add(createLanguageElement());
      changed(null);
    }
  }

  private static Language createLanguageElement() {
    return objectFactory.createLanguage();
  }
  
  /**
   * An empty ElementInfoAccess
   * @return the empty XML document
   */
  public static String createXmlDocument() {
    // Marshals a fresh tree holding one empty language element.
    ElementInfo elementInfo = createDefaultElementInfo();
    return asXmlDocument(elementInfo);
  }

  /**
   * A document whose language element holds the given name, name style (the format line) and
   * description.
   */
  public static String createXmlDocument(String name, String nameStyle, String description) {
    // Marshals a fresh tree whose single language holds the given values; null values produce no
    // element.
    ElementInfo elementInfo = createDefaultElementInfo();
    Language language = elementInfo.getLanguages().get(0);
    language.setName(name);
    language.setNameStyle(nameStyle);
    language.setDesc(description);
    return asXmlDocument(elementInfo);
  }

  private static ElementInfo createDefaultElementInfo() {
    ElementInfo elementInfo = objectFactory.createElementInfo();
    elementInfo.getLanguages().add(createLanguageElement());
    return elementInfo;
  }

  /**
   * Formatted UTF-8 output; any failure, including errors, yields "" instead of an exception.
   */
  private static String asXmlDocument(ElementInfo info) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      Marshaller marshaller = getJaxbContext().createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      marshaller.marshal(info, baos);
      return baos.toString(StandardCharsets.UTF_8.name());
    }
    catch (Throwable ex) {
      return "";
    }
  }

  /**
   * Only notifies when a facade is given, so internal calls may pass null.
   */
  protected void changed(ZFacade zFacade) {
    if (zFacade != null) {
      zFacade.xmlObjectChanged(field);
    }
  }

  private void saveXmlToTextPort(ZFacade zFacade) {
    String newXml = asXmlDocument();
    // Writing goes through a text command on the XML aspect; if the field is read-only the failure
    // is only logged, and the tree keeps the change while the field text does not.
    ZFTextCommand cmd = new ZFTextCommand(field, Aspects.XML, newXml, zFacade);
    try {
      cmd.execute();
    } catch (ReadOnlyException ex) {
      LOGGER.error("Cannot set text on object {0} with aspect {1}", ex, field, Aspects.XML);
    }
  }

  /**
   * Replaces control characters that cannot be parsed.
   * <p>Replaces all characters below the space character, except newline,
   * carriage return and tab, with the given replacement character.</p>
   * @return A repaired String with the control characters replaced.
   *         null if value null is used as input.
   */
  private static String replaceUnparsableCharacters(String replaceIn, char replaceThru) {
    if (replaceIn != null) {
      int length = replaceIn.length();
      char[] destination = new char[length];
      replaceIn.getChars(0, length, destination, 0);
      for (int i = 0; i < length; i++) {
        final char nextChar = destination[i];
        // Characters below code 32 except newline, carriage return and tab are replaced; a
        // character with code 7 between two letters becomes the replacement character.
        if (nextChar < 32 && nextChar != '\n' && nextChar != '\r' && nextChar != '\t') {
          destination[i] = replaceThru;
        }
      }
      return new String(destination);
    }
    return null;
  }
  
  public static int getVerticalGradientColorSpan() {
    return VERTICAL_GRADIENT_COLOR_SPAN;
  }
  
  public static int getHorizontalGradientColorSpan() {
    return HORIZONTAL_GRADIENT_COLOR_SPAN;
  }
  
  public String getBpmnId() {
    // Returns "" when no BPMN id is stored.
    return StringUtils.defaultString(getRootElement().getBpmnId());
  }

  public void setBpmnId(String newId, ZFacade zFacade) {
    // Null is stored as ""; unlike the other setters, no change notification is sent before
    // saving.
    getRootElement().setBpmnId(StringUtils.defaultString(newId));
    saveXmlToTextPort(zFacade);
  }

}
