/*
 * Reads a Facelets tag library XML document and turns it into JSF metadata models for the page
 * designer. parseDocument must run first: it parses the stream into a DOM kept in tagLibrary,
 * which both convert methods then query with the precompiled XPath expressions.
 * convertToPagedesignerModel makes one Entity per tag, with child attribute entities whose traits
 * come from the enrichment strategy. convertToPaletteInfoModel makes one PaletteInfo per tag, with
 * label, description and icon paths, collected into a single paletteInfos trait beside an images
 * base path trait. In both models the id is the library's namespace text, and tags without a
 * tag-name are skipped.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;

import javax.faces.component.EditableValueHolder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.MetadataFactory;
import org.eclipse.jst.jsf.common.metadata.MetadataPackage;
import org.eclipse.jst.jsf.common.metadata.Model;
import org.eclipse.jst.jsf.common.metadata.Trait;
import org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos.PaletteInfo;
import org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos.PaletteInfos;
import org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos.PaletteInfosFactory;
import org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos.PaletteInfosPackage;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses a TagLibrary for tag infos that can be displayed in the palette of the PageDesigner.
 */
@SuppressWarnings("restriction")
public class TagLibParser
{
  private static final Logger LOGGER = Logger.getPackageLogger(TagLibParser.class);

  /**
   * The first two expressions are absolute from the document root; the child:: ones below are
   * evaluated against a single tag or attribute node, so they only see that node's own children.
   */
  private static final XPathExpression NAMESPACE_EXPRESSION = XPathUtil.compile("facelet-taglib/namespace");

  private static final XPathExpression TAG_EXPRESSION = XPathUtil.compile("facelet-taglib/tag");

  private static final XPathExpression TAG_NAME_EXPRESSION = XPathUtil.compile("child::tag-name");

  private static final XPathExpression TAG_DESCRIPTION_EXPRESSION = XPathUtil.compile("child::description");

  private static final XPathExpression TAG_ATTRIBUTES_EXPRESSION = XPathUtil.compile("child::attribute");

  private static final XPathExpression TAG_ATTRIBUTE_NAME_EXPRESSION = XPathUtil.compile("child::name");

  /**
   * The path is nested, so a tag without a component element, or a component without a
   * component-type, yields no text.
   */
  private static final XPathExpression TAG_COMPONENT_TYPE_EXPRESSION = XPathUtil
          .compile("child::component/child::component-type");

  /**
   * Creates the Model and Entity instances for both conversions.
   */
  private static MetadataFactory modelFactory = MetadataPackage.eINSTANCE.getMetadataFactory();

  private static final PaletteInfosFactory PALETTE_INFOS_FACTORY = PaletteInfosPackage.eINSTANCE
          .getPaletteInfosFactory();

  /**
   * Decides which traits each attribute entity receives; attributes it leaves without traits are
   * dropped from the model.
   */
  private final PageDesignerModelEnrichmentStrategy enrichmentStrategy;

  /**
   * Null until parseDocument runs, and null again after a failed parse; each parseDocument call
   * replaces it, so one parser can handle several libraries one after another.
   */
  private Document tagLibrary;

  public TagLibParser()
  {
    // Uses a new default enrichment strategy.
    this(new PageDesignerModelEnrichmentStrategy());
  }

  public TagLibParser(PageDesignerModelEnrichmentStrategy enrichmentStrategy)
  {
    this.enrichmentStrategy = enrichmentStrategy;
  }

  /**
   * Returns this so calls chain, e.g. new
   * TagLibParser().parseDocument(in).convertToPaletteInfoModel().
   */
  public TagLibParser parseDocument(InputStream taglibStream)
  {
    this.tagLibrary = getStreamAsDocument(taglibStream);
    return this;
  }

  public Model convertToPagedesignerModel()
  {
    // Only enforced when assertions are enabled; parseDocument must have been called first.
    assert tagLibrary != null;
    Model model = modelFactory.createModel();
    String namespace = XPathUtil.getTextOfResultNode(tagLibrary, NAMESPACE_EXPRESSION);
    model.setId(namespace);
    model.setType("tagFile");
    addTagsAsEntities(model);
    return model;
  }

  public Model convertToPaletteInfoModel()
  {
    assert tagLibrary != null;
    Model model = modelFactory.createModel();
    String namespace = XPathUtil.getTextOfResultNode(tagLibrary, NAMESPACE_EXPRESSION);
    model.setId(namespace);
    model.setType("tagFile");
    // The image trait is added before the palette infos trait, so it comes first in the model's
    // trait list.
    addImageTrait(model);
    addTagsAsPaletteInfos(model);
    return model;
  }

  private Document getStreamAsDocument(InputStream taglibStream)
  {
    try
    {
      DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities or load external DTDs
      builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      builderFactory.setExpandEntityReferences(false);
      DocumentBuilder builder = builderFactory.newDocumentBuilder();
      return builder.parse(new InputSource(taglibStream));
    }
    catch (ParserConfigurationException | SAXException | IOException ex)
    {
      // Parser configuration, XML and IO errors are all logged, and null is returned in their
      // place, which becomes the tagLibrary value.
      LOGGER.error("Failed to create an XML document from stream " + taglibStream, ex);
      return null;
    }
  }

  private void addTagsAsEntities(Model model)
  {
    try
    {
      // If evaluation throws, the loop stops: tags added before the failure stay in the model, the
      // rest are skipped, and the model is still returned.
      NodeList tagNodes = (NodeList) TAG_EXPRESSION.evaluate(tagLibrary, XPathConstants.NODESET);
      for (int i = 0; i < tagNodes.getLength(); i++)
      {
        addTagAsEntity(model, tagNodes.item(i));
      }
    }
    catch (XPathExpressionException ex)
    {
      LOGGER.warn("Failed to evaluate XPath expression during taglib parsing", ex);
    }
  }

  private void addTagAsEntity(Model model, Node tagNode)
          throws XPathExpressionException
  {
    // The entity is created before the name check and is simply discarded when the tag has no
    // tag-name.
    Entity tag = modelFactory.createEntity();
    String tagName = XPathUtil.getTextOfResultNode(tagNode, TAG_NAME_EXPRESSION);
    if (tagName == null)
    {
      return;
    }

    // Computed once per tag and passed to every one of its attributes.
    boolean isEditableValueHolder = isEditableValueHolder(tagNode, tagName);
    tag.setId(tagName);
    tag.setType("tag");

    NodeList attributeNodes = (NodeList) TAG_ATTRIBUTES_EXPRESSION.evaluate(tagNode, XPathConstants.NODESET);
    for (int i = 0; i < attributeNodes.getLength(); i++)
    {
      addAttributeAsEntity(tag, tagName, attributeNodes.item(i), isEditableValueHolder);
    }
    // The tag is added even when none of its attributes survives enrichment.
    model.getChildEntities().add(tag);
  }

  private boolean isEditableValueHolder(Node tagNode, String tagName)
  {
    // Tags without a component-type, for example ones that declare no component, are never treated
    // as editable value holders.
    String tagComponentType = XPathUtil.getTextOfResultNode(tagNode, TAG_COMPONENT_TYPE_EXPRESSION);
    if (tagComponentType == null)
    {
      return false;
    }

    Class<?> componentType;
    try
    {
      // Passing false loads the class without running its static initializers.
      componentType = Class.forName(tagComponentType, false, TagLibParser.class.getClassLoader());
    }
    catch (ClassNotFoundException ex)
    {
      // try it with lower case component package
      String simpleName = StringUtils.substringAfterLast(tagComponentType, ".");
      // Example: a.b.Foo gives simpleName Foo and package a.b, so the second attempt loads
      // a.b.foo.Foo.
      String packageName = StringUtils.substringBeforeLast(tagComponentType, ".");
      packageName = packageName + "." + simpleName.toLowerCase();
      String tagComponentType2 = packageName + "." + simpleName;
      try
      {
        componentType = Class.forName(tagComponentType2, false, TagLibParser.class.getClassLoader());
      }
      catch (ClassNotFoundException ex2)
      {
        // When both loads fail, the result is false, so the tag's attributes are enriched as if
        // the component were not an editable value holder.
        System.out.println("Cannot evaluate if tag " + tagName + " is an editable value holder because I cannot load " +
                "component type " + tagComponentType+". Tried to load class "+tagComponentType+" and "+tagComponentType2+".");
        return false;
      }
    }
    // True for EditableValueHolder itself and for any class or interface that extends or
    // implements it.
    return EditableValueHolder.class.isAssignableFrom(componentType);
  }

  private void addAttributeAsEntity(Entity parent, String tagName, Node attributeNode, boolean isEditableValueHolder)
  {
    Entity attribute = modelFactory.createEntity();
    // The name is null when the attribute has no name element; it is passed on as is.
    String name = XPathUtil.getTextOfResultNode(attributeNode, TAG_ATTRIBUTE_NAME_EXPRESSION);
    attribute.setId(name);
    enrichmentStrategy.enrichTagWithTraits(attributeNode, attribute, name, tagName, isEditableValueHolder);
    // Only attributes that received at least one trait are kept.
    if (!attribute.getTraits().isEmpty())
    {
      parent.getChildEntities().add(attribute);
    }
  }

  private static void addImageTrait(Model model)
  {
    Trait imagesBaseTrait = TraitFactory
            .createImagesBasePathTrait("$nl$/icons/palette/Primefaces");
    model.getTraits().add(imagesBaseTrait);
  }

  private void addTagsAsPaletteInfos(Model model)
  {
    // A single PaletteInfos collects every tag; its trait is added even when it stays empty or the
    // XPath evaluation fails.
    PaletteInfos pInfos = PALETTE_INFOS_FACTORY.createPaletteInfos();

    try
    {
      NodeList tagNodes = (NodeList) TAG_EXPRESSION.evaluate(tagLibrary, XPathConstants.NODESET);
      Node tagNode;
      for (int i = 0; i < tagNodes.getLength(); i++)
      {
        tagNode = tagNodes.item(i);
        addTagAsPaletteInfo(pInfos, tagNode);
      }
    }
    catch (XPathExpressionException ex)
    {
      LOGGER.warn("Failed to evaluate XPath expression during taglib parsing", ex);
    }
    model.getTraits().add(TraitFactory.createPaletteInfosTrait(pInfos));
  }

  private static void addTagAsPaletteInfo(PaletteInfos pInfos, Node tagNode)
  {
    String tagName = XPathUtil.getTextOfResultNode(tagNode, TAG_NAME_EXPRESSION);
    if (tagName == null)
    {
      return;
    }
    // Null when the tag has no description element.
    String tagDescription = XPathUtil.getTextOfResultNode(tagNode, TAG_DESCRIPTION_EXPRESSION);
    PaletteInfo pInfo = PALETTE_INFOS_FACTORY.createPaletteInfo();
    pInfo.setId(tagName);
    pInfo.setDescription(tagDescription);
    // The label is the tag name with its first letter upper-cased, e.g. commandButton becomes
    // CommandButton.
    pInfo.setDisplayLabel(StringUtils.capitalize(tagName));
    String iconFileName = TagToIconMapper.getIconForTag(tagName);
    // Tags without a mapped icon get no icon; mapped ones get the same file name under small/ and
    // large/, e.g. PF_BUTTON.gif becomes small/PF_BUTTON.gif and large/PF_BUTTON.gif.
    if (iconFileName != null)
    {
      pInfo.setSmallIcon("small/" + iconFileName);      
      pInfo.setLargeIcon("large/" + iconFileName);
    }
    pInfos.getInfos().add(pInfo);
  }
}
