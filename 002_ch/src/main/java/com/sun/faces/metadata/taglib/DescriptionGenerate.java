/*
 * Reads the facelets_jsf_core.taglib.xml resource beside this class and writes two files from its
 * tag elements. The first is a properties file mapping each tag name to a display label and a
 * description. The second is an XML file whose items refer to those keys with a leading "%". main
 * runs the properties step before the XML step; each step parses a fresh stream from
 * getTagLibInput, so the two share no state. Both write below metadata/generated relative to the
 * working directory, which neither step creates.
 */
package com.sun.faces.metadata.taglib;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Generates a properties file and an XML descriptor with display labels and
 * descriptions for the tags of the facelets jsf core tag library.
 */
public class DescriptionGenerate {

  public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException,
          TransformerException {
    DescriptionGenerate descriptionGenerate = new DescriptionGenerate();
    descriptionGenerate.generatePropertiesFile();
    descriptionGenerate.generateXMLFile();
  }

  public void generatePropertiesFile() throws ParserConfigurationException, SAXException, IOException {
    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    // External general and parameter entities are switched off, so the parser does not load
    // outside content named by entity declarations.
    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    Document doc = dBuilder.parse(getTagLibInput());
    // normalize merges adjacent text nodes, so each description arrives as fewer CharacterData
    // children.
    doc.getDocumentElement().normalize();

    // Matches tag elements anywhere in the tree, in document order. Each tag needs tag-name and
    // description children; otherwise item(0) is null and the loop stops with a
    // NullPointerException.
    NodeList nList = doc.getElementsByTagName("tag");
    File file = new File("metadata/generated/facelets_jsf_core.properties");

    // FileWriter below truncates an existing file anyway, so each run rewrites it from scratch.
    if (!file.exists()) {
      file.createNewFile();
    }

    FileWriter fw = new FileWriter(file.getAbsoluteFile());
    try (BufferedWriter bw = new BufferedWriter(fw);) {
      for (int i = 0; i < nList.getLength(); i++) {
        Element tag = (Element) nList.item(i);
        Node tagName = tag.getElementsByTagName("tag-name").item(0);
        String tagNameAsString = tagName.getTextContent().trim();
        // Example: tag-name " validateLength " is trimmed and written as
        // "validateLength.display-label=ValidateLength"; capitalize changes only the first letter.
        // Every line ends in CRLF.
        bw.write(tagNameAsString + ".display-label=" + StringUtils.capitalize(tagNameAsString) + "\r\n");

        Node tagDesciption = tag.getElementsByTagName("description").item(0);
        NodeList children = tagDesciption.getChildNodes();

        String description = "";
        String descriptionContent = "";
        // Text, CDATA and comment children (all are CharacterData) are each trimmed and joined
        // with no separator, so "Foo" and "bar" become "Foobar". A whitespace-only child adds
        // nothing.
        for (int index = 0; index < children.getLength(); index++) {
          if (children.item(index) instanceof CharacterData) {
            CharacterData child = (CharacterData) children.item(index);
            String rawData = child.getData();
            if (rawData != null && rawData.trim().length() > 0) {
              descriptionContent += rawData.trim();
            } else {
              descriptionContent += child.getTextContent().trim();
            }
          }
        }
        // Entity text left literal inside CDATA is decoded here, e.g. "&lt;f:view&gt;" becomes
        // "<f:view>".
        descriptionContent = StringEscapeUtils.unescapeXml(descriptionContent);
        // Line breaks, backslashes and non-ASCII characters are written as escapes, so the value
        // stays on one line of the properties file.
        descriptionContent = StringEscapeUtils.escapeJava(descriptionContent);
        // description starts empty for each tag, so exactly one line is written per tag.
        description += tagNameAsString + ".description=" + descriptionContent + "\r\n";
        bw.write(description);
      }
    }
  }

  public void generateXMLFile() throws ParserConfigurationException, SAXException, IOException, TransformerException {
    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    Document doc = dBuilder.parse(getTagLibInput());
    doc.getDocumentElement().normalize();

    NodeList nList = doc.getElementsByTagName("tag");

    // A second builder from the same factory supplies the empty output document.
    dBuilder = dbFactory.newDocumentBuilder();
    Document newDoc = dBuilder.newDocument();
    Element root = newDoc.createElement("root");

    // Items keep taglib order; no check is made for repeated names, so a repeated tag name yields
    // repeated ids.
    for (int i = 0; i < nList.getLength(); i++) {
      Element tag = (Element) nList.item(i);
      Element item = generateItem(newDoc, tag);

      root.appendChild(item);
    }

    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    // With no stylesheet the transformer copies newDoc unchanged into the output file.
    Transformer transformer = transformerFactory.newTransformer();
    // The whole item subtree is built detached and attached under the document only now, which DOM
    // permits.
    newDoc.appendChild(root);
    DOMSource source = new DOMSource(newDoc);

    StreamResult result = new StreamResult(new File("metadata/generated/facelets_jsf_core.xml"));

    transformer.transform(source, result);

  }
  
  /**
   * Resolved relative to this class's package. A missing resource gives null, and
   * DocumentBuilder.parse then throws IllegalArgumentException.
   */
  private InputStream getTagLibInput() {
    return getClass().getResourceAsStream("facelets_jsf_core.taglib.xml");
  }

  /**
   * Builds <item
   * id="name"><display-label>%name.display-label</display-label><description><![CDATA[%name.description]]></description></item>,
   * whose keys match those written by generatePropertiesFile.
   */
  private Element generateItem(Document newDoc, Element tag) {
    String tagNameAsString = getTagName(tag);

    Element item = createItem(newDoc, tagNameAsString);

    Element label = createDisplayLabelNode(newDoc, tagNameAsString);
    item.appendChild(label);

    Element description = createDescription(newDoc, tagNameAsString);
    item.appendChild(description);

    return item;
  }

  private Element createDescription(Document newDoc, String tagNameAsString) {
    Element description = newDoc.createElement("description");

    CDATASection data = newDoc.createCDATASection("%" + tagNameAsString + ".description");
    description.appendChild(data);
    return description;
  }

  private Element createItem(Document newDoc, String tagNameAsString) {
    Element item = newDoc.createElement("item");
    item.setAttribute("id", tagNameAsString);
    return item;
  }

  /**
   * Trimmed the same way as in the properties step, so ids and keys line up between the two files.
   */
  private String getTagName(Element tag) {
    Node tagName = tag.getElementsByTagName("tag-name").item(0);
    return tagName.getTextContent().trim();
  }

  private Element createDisplayLabelNode(Document newDoc, String tagName) {
    Element label = newDoc.createElement("display-label");
    Text tagLabel = newDoc.createTextNode("%" + tagName + ".display-label");
    label.appendChild(tagLabel);
    return label;
  }

}
