/*
 * Converts one JSF view file in place by queueing textual edits on a FileContent, driven by a SAX
 * pass over the original text that reports elements and namespace declarations back here. For
 * elements of known tags it renames tags and attributes and adds missing attributes. For every
 * element it converts configured attribute values and rewrites EL function calls through
 * ElFunctionReplacer. PrefixMappings collects the declared namespaces so that renamed tags get a
 * usable prefix and missing declarations can be added. convert runs parse before
 * addMissingNamespaces and changeAndSave because only parsing fills the mappings and the queued
 * edits.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.project.conversion.file.FileContent;
import ch.veltavan.ivy.project.conversion.file.FileContent.Range;
import ch.veltavan.util.io.resource.FileResource;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class JsfFile
{
  private final FileContent fileContent;
  /**
   * Tags and attributes already renamed in this file; each rename is a regex search-and-replace on
   * the file rather than an edit at one element's range, so these sets stop later occurrences of
   * the same element from queueing it again.
   */
  private final Set<Tag> tagRenames = new HashSet<>();
  private final Set<Attribute> attributeRenames = new HashSet<>();
  private final ElFunctionReplacer elFunctionReplacer;
  private final JsfRefactorings refactorings;
  private final PrefixMappings prefixMappings = new PrefixMappings();

  public JsfFile(FileResource file, ProjectConversionLog log, JsfRefactorings refactorings) throws Exception
  {
    fileContent = new FileContent(file, log);
    elFunctionReplacer = new ElFunctionReplacer(fileContent, refactorings.getElFunctions());
    this.refactorings = refactorings;
  }

  public void convert() throws Exception
  {
    parse();
    addMissingNamespaces();
    fileContent.changeAndSave();
  }

  private void parse() throws Exception
  {
    // External DTDs and entities are switched off so parsing reads only the file text; the parser
    // is fed originalContent, so the positions it reports match the offsets the queued edits use.
    XMLReader parser = newSAXParser();
    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parser.setContentHandler(new TagHandler(this));
    try (var reader = new StringReader(fileContent.originalContent()))
    {
      var source = new InputSource(reader);
      parser.parse(source);
    }
    catch (SAXParseException | IOException ex)
    {
      // Parse and read errors are rethrown with the file path; JsfFiles logs them and goes on with
      // the next file.
      throw new Exception("Failed to parse file '" + fileContent.fullPath() + "'", ex);
    }
  }

  /**
   * Called for each start tag with its range in the file. When Tag.tag gives null, renaming and
   * missing attributes are skipped, but value conversion and EL rewriting still run, and there a
   * null tag matches only name-only converters.
   */
  void elementFound(String uri, String localName, String qName, Attributes atts, Range range)
  {
    Tag tag = Tag.tag(uri, localName);
    if (tag != null)
    {
      renameTag(tag, qName);
      renameAttributes(tag, qName, atts);
      missingAttributes(tag, qName, atts, range);
    }
    convertAttributesValues(tag, atts, range);
    replaceEL(atts, range);
  }

  /**
   * Locates each attribute's raw text inside the tag so ELs are scanned with file offsets; an
   * attribute whose raw text cannot be matched to the parsed value is skipped.
   */
  private void replaceEL(Attributes atts, Range range)
  {
    for (int pos=0; pos<atts.getLength(); ++pos)
    {
      String name = atts.getLocalName(pos);
      String value = atts.getValue(pos);
      AttributeValue attribute = findAttributeValue(range, name, value);
      if (attribute != null)
      {
        elFunctionReplacer.replaceELs(attribute.unescapedValue(), attribute.range().startPosition());
      }
    }
  }

  private void renameTag(Tag tag, String qName)
  {
    Tag newTag = refactorings.getNewNameFor(tag);
    if (newTag != null)
    {
      renameTag(tag, qName, newTag);
    }
  }

  private void renameTag(Tag fromTag, String fromQualifiedName, Tag toTag)
  {
    if (tagRenames.add(fromTag))
    {
      String newName = toTag.localName(); // Label
      // When the library stays the same, the prefix comes from the original qualified name;
      // otherwise it comes from the file's mappings. A blank prefix leaves the bare local name.
      String nsPrefix = toPrefix(fromTag, fromQualifiedName, toTag);
      if (StringUtils.isNotBlank(nsPrefix))
      {
        newName = nsPrefix + ":" + newName; // h:Label
      }
      String message = String.format("Rename tag %s with %s", fromQualifiedName, newName);
      // Example: with qName p:dataList and new name p:dataTable, both <p:dataList var="x"> and
      // </p:dataList> become p:dataTable, while <p:dataListX> is left alone because the name must
      // be followed by whitespace, '/' or '>'.
      String replacement = "$1"+newName+"$3"; // replace tag with new name
      String startTag = "(</?)("+Pattern.quote(fromQualifiedName)+")((?:\\s[^>]*)?/?>)"; // <tag> or </tag> or <tag />
      fileContent.searchAndReplace(message, startTag, replacement);
    }
  }

  private String toPrefix(Tag fromTag, String fromQualifiedName, Tag toTag)
  {
    if (fromTag.library() == toTag.library())
    {
      // reuse existing prefix
      return StringUtils.substringBefore(fromQualifiedName, ":");
    }
    else
    {
      // probably different namespace
      return prefixMappings.prefixFor(toTag.library());
    }
  }

  private void renameAttributes(Tag tag, String qName, Attributes atts)
  {
    for (int pos=0; pos<atts.getLength(); ++pos)
    {
      String name = atts.getLocalName(pos);
      Attribute attribute = Attribute.attribute(tag, name);
      renameAttribute(attribute, qName);
    }
  }

  private void renameAttribute(Attribute attribute, String qName)
  {
    String newName = refactorings.getNewNameFor(attribute);
    if (newName != null)
    {
      renameAttribute(attribute, qName, newName);
    }
  }

  private void renameAttribute(Attribute attribute, String qName, String newName)
  {
    if (attributeRenames.add(attribute))
    {
      String message = String.format("Rename attribute %s of tag %s with %s", attribute.name(), qName, newName);
      String replacement = "$1"+newName+"$3";
      String valueRegex = "\\s*=\\s*(?:(?:\"[^\"]*\")|(?:'[^']*')|(?:\\w+))";
      // Group 1 is the start of this tag up to the whitespace before the name, group 2 is the
      // attribute name, and group 3 is its =value plus the rest of the tag up to '>' or '/>'; only
      // group 2 is swapped. That rest may only hold further name=value pairs with word-character
      // names.
      String attr = "(<"+Pattern.quote(qName)+"\\s(?:[^>]*?\\s)?)("+Pattern.quote(attribute.name())+")("+valueRegex+"(\\s+\\w+"+valueRegex+")*\\s*/?>)"; // tag aa="bb"
      fileContent.searchAndReplace(message, attr, replacement);
    }
  }

  /**
   * Adds each configured attribute whose local name is absent from the element, using the
   * configured value verbatim; the map's iteration order decides the order of the insertions.
   */
  private void missingAttributes(Tag tag, String qName, Attributes atts, Range range)
  {
    Map<Attribute, String> attributes = refactorings.getMissingAttributesFor(tag);
    if (attributes == null)
    {
      return;
    }
    for (Map.Entry<Attribute, String> entry : attributes.entrySet())
    {
      Attribute attribute = entry.getKey();
      if (missingAttribute(atts, attribute))
      {
        setAttribute(qName, attribute, entry.getValue(), range);
      }
    }
  }

  private boolean missingAttribute(Attributes atts, Attribute attribute)
  {
    for (int pos=0; pos<atts.getLength(); ++pos)
    {
      String name = atts.getLocalName(pos);
      if (Objects.equals(attribute.name(), name))
      {
        // already exists
        return false;
      }
    }
    return true;
  }

  private void setAttribute(String qName, Attribute attribute, String value, Range range)
  {
    String tag = fileContent.get(range).trim();
    // Inserts before the closing '>'; for a self-closing tag the position moves back once more so
    // the text lands before '/', giving <br name="v"/> rather than <br/ name="v">.
    int toPos = range.endPosition()-1; // insert before '>'
    if (Strings.CS.endsWith(tag, "/>"))
    {
      // self-closing tag like <br/>
      toPos--;
    }
    String insert = " "+attribute.name()+"=\""+value+"\"";
    String message = "Add missing attribute"+insert+" to tag " + qName;
    fileContent.insert(message, toPos, insert);
  }

  private void convertAttributesValues(Tag tag, Attributes atts, Range range)
  {
    for (int pos=0; pos<atts.getLength(); ++pos)
    {
      String name = atts.getLocalName(pos);
      Attribute attribute = Attribute.attribute(tag, name);
      JsfRefactorings.Builder.AttributeValueConverter converter = refactorings.getAttributeValueConverter(attribute);
      if (converter != null)
      {
        convertAttributeValue(atts, name, converter, range);
      }
    }
  }

  /**
   * The parsed value from Attributes is used only to verify the raw text that AttributeValue
   * finds. The converter receives and returns raw file text and must not return null, since equals
   * is called on its result. An unchanged value queues no edit.
   */
  private void convertAttributeValue(Attributes atts, String name, JsfRefactorings.Builder.AttributeValueConverter converter, Range range)
  {
    String oldEscapedValue = atts.getValue(name);
    AttributeValue attribute = findAttributeValue(range, name, oldEscapedValue);
    if (attribute == null)
    {
      return;
    }
    String oldUnescapedValue = attribute.unescapedValue();
    String newValue = converter.convertValue(oldUnescapedValue);
    if (newValue.equals(oldUnescapedValue))
    {
      return;
    }
    fileContent.edit("Convert value of attribute " + name + " from '"+"'"+escape(oldEscapedValue)+"'"+"' to '"+"'"+escape(newValue)+"'"+"'",
            List.of(new FileContent.Change(attribute.range(), newValue)));
  }

  /**
   * Doubles single quotes and wraps the result in them, so it's becomes 'it''s'.
   */
  private String escape(String value)
  {
    // quotes need to be escaped
    value = value.replace("'", "''");
    return "'"+value+"'";
  }

  /**
   * range is the tag's span in the file; AttributeValue.parse adds its start to the offsets it
   * finds and returns null when the name or a matching value is absent.
   */
  private AttributeValue findAttributeValue(Range range, String name, String oldValue)
  {
    String tag = fileContent.get(range).trim();
    return AttributeValue.parse(tag, range, name, oldValue);
  }

  /**
   * Called for each namespace declaration with its end offset; every call re-reads the primefaces
   * prefix, so ELs scanned afterwards use the prefix the file declares.
   */
  void prefixMapping(String prefix, String uri, int endPos)
  {
    prefixMappings.addExisting(prefix, uri, endPos);
    String primefacesPrefix = prefixMappings.getPrimefacesPrefix();
    if (primefacesPrefix != null)
    {
      elFunctionReplacer.setPrimefacesPrefix(primefacesPrefix);
    }
  }

  /**
   * Declarations are inserted just before the firstPos() recorded by PrefixMappings; nothing is
   * inserted when the result is null or blank.
   */
  private void addMissingNamespaces()
  {
    String missing = prefixMappings.missingNamespaceMappings();
    if (missing != null && !missing.isBlank())
    {
      fileContent.insert("Add missing namespaces", prefixMappings.firstPos()-1, missing);
    }
  }

  /**
   * Converts a line and column reported during parsing into a character offset in the original
   * content.
   */
  int getPositionOf(int lineNumber, int columnNumber)
  {
    return fileContent.getPositionOf(lineNumber, columnNumber);
  }

  private static XMLReader newSAXParser() throws SAXException
  {
    XMLReader parser = XMLReaderFactory.createXMLReader();
    // parse without DTD validation
    parser.setFeature("http://xml.org/sax/features/validation", false);
    return parser;
  }
}
