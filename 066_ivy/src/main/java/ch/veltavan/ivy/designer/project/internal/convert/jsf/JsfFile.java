/*
 * Converts one XHTML file by parsing its original content with SAX through a TagHandler bound to
 * this object. elementFound takes each element's namespace, names, attributes and start and end
 * offsets. For elements of a known tag library it queues the configured tag renames, attribute
 * renames and missing attributes as edits on the FileContent. EL functions in the attribute values
 * of every element are rewritten. convert parses first and then calls changeAndSave, so all edits
 * queued while parsing are handed to it. Tag and attribute renames are regex replacements over the
 * whole file, so two sets make each one be queued only once.
 */
package ch.veltavan.ivy.designer.project.internal.convert.jsf;

import ch.veltavan.ivy.designer.project.internal.convert.file.FileContent;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;
import ch.veltavan.xml.XmlParserUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class JsfFile
{
  private final FileContent fileContent;
  private final Set<Tag> tagRenames = new HashSet<>();
  private final Set<Attribute> attributeRenames = new HashSet<>();
  private final ElFunctionReplacer elFunctionReplacer;
  private final JsfRefactorings refactorings;

  public JsfFile(IFile file, IIvyProjectConverterLog log, JsfRefactorings refactorings) throws Exception
  {
    this.fileContent = new FileContent(file, log);
    this.elFunctionReplacer = new ElFunctionReplacer(fileContent, refactorings.getElFunctions());
    this.refactorings = refactorings;
  }

  public void convert() throws Exception
  {
    parse();
    fileContent.changeAndSave();
  }

  private void parse() throws Exception
  {
    XMLReader parser = XmlParserUtil.newSAXParser(false);
    // Turning off external DTD loading lets a file with a DOCTYPE parse without fetching the DTD.
    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    parser.setContentHandler(new TagHandler(this));
    // The parser reads the original content, so the reported offsets refer to the unedited file
    // while edits are queued.
    try (StringReader reader = new StringReader(fileContent.originalContent()))
    {
      InputSource inputSource = new InputSource(reader);
      parser.parse(inputSource);
    }
    catch (SAXParseException|IOException ex)
    {
      // Parse and I/O errors are wrapped with the file path; JsfFiles logs them and goes on with
      // the next file.
      throw new Exception("Failed to parse file '"+fileContent.fullPath()+"'", ex);
    }
  }

  void elementFound(String uri, String localName, String qName, Attributes atts, int fromPos, int toPos)
  {
    var library = TagLibrary.fromUri(uri);
    if (library != null)
    {
      var tag = Tag.tag(library, localName);
      renameTag(tag, qName);
      renameAttributes(tag, qName, atts);
      missingAttributes(tag, qName, atts, fromPos, toPos);
    }
    replaceEL(atts, fromPos, toPos);
  }
  
  private void replaceEL(Attributes atts, int fromPos, int toPos)
  {
    // Each whitespace character becomes one space, which keeps the length and offsets unchanged.
    // The attribute values reported by SAX have newlines normalized the same way, so they can be
    // found in this text.
    String tag = fileContent.get(fromPos, toPos).replaceAll("\\s", " ");
    for (int pos = 0; pos < atts.getLength(); pos++)
    {
      String value = atts.getValue(pos);
      // Searching for the value after the attribute name gives its offset. For <p:out
      // value="#{p:f(x)}"/> starting at 200, the name is at 7 and the value at 14, so replaceELs
      // gets 214. A value not found verbatim is skipped.
      int startPos = tag.indexOf(atts.getLocalName(pos));
      startPos = tag.indexOf(value, startPos);
      if (startPos < 0)
      {
        continue;
      }
      elFunctionReplacer.replaceELs(value, fromPos + startPos);
    }
  }

  private void renameTag(Tag tag, String qName)
  {
    var newTagName = refactorings.getNewNameFor(tag);
    if (newTagName != null)
    {
      renameTag(tag, qName, newTagName);
    }
  }

  private void renameTag(Tag tag, String qName, String newName)
  {
    // add returns false for a tag already handled, because the regex replacement already covers
    // every occurrence in the file.
    if (tagRenames.add(tag))
    {
      // For qName p:dataTable and new name table, the prefix p gives p:table.
      String nsPrefix = StringUtils.substringBefore(qName, ":");
      if (StringUtils.isNotBlank(nsPrefix))
      {
        newName = nsPrefix + ":" + newName;
      }
      String message = String.format("Rename tag %s with %s", qName, newName);
      String replacement = "$1" + newName + "$3";
      // Group 1 is < or </, group 2 the old name, and group 3 the rest up to >. The lookahead
      // rejects a longer name, so p:table does not match p:tableX.
      String startTag = "(</?)(" + Pattern.quote(qName) + ")(?![\\w.:-])([^>]*/?>)";
      fileContent.searchAndReplace(message, startTag, replacement);
    }
  }

  private void renameAttributes(Tag tag, String qName, Attributes atts)
  {
    for (int pos = 0; pos < atts.getLength(); pos++)
    {
      String name = atts.getLocalName(pos);
      var attribute = Attribute.attribute(tag, name);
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
      String message = String.format("Rename attribute %s of tag %s with %s", 
              attribute.name(), qName, newName);
      String replacement = "$1"+newName+"$3";
      String valueRegex = "\\s*=\\s*(?:(?:\"[^\"]*\")|(?:'[^']*')|(?:\\w+))";
      // Group 1 runs from this tag's start to the attribute, group 2 is the attribute name, and
      // group 3 is its value plus any following attributes through the tag end. Only the name in
      // group 2 is replaced.
      String attr = "(<" + Pattern.quote(qName) + "(?=\\s)[^>]+?)("+Pattern.quote(attribute.name()) + ")(" + 
              valueRegex + "(\\s+\\w+" + valueRegex + ")*\\s*/?>)";
      fileContent.searchAndReplace(message, attr, replacement);
    }
  }

  private void missingAttributes(Tag tag, String qName, Attributes atts, int fromPos, int toPos)
  {
    var attributes = refactorings.getMissingAttributesFor(tag);
    if (attributes == null)
    {
      return;
    }

    for (var entry : attributes.entrySet()) 
    {
      Attribute attribute = entry.getKey();
      if (missingAttribute(atts, attribute))
      {
        setAttribute(qName, attribute, entry.getValue(), fromPos, toPos);
      }
    }
  }

  private boolean missingAttribute(Attributes atts, Attribute attribute)
  {
    for (int pos = 0; pos < atts.getLength(); pos++)
    {
      String name = atts.getLocalName(pos);
      // Attributes are compared by local name, so a prefixed attribute with the same local name
      // counts as present.
      if (Objects.equals(attribute.name(), name))
      {
        return false;
      }
    }
    return true;
  }

  private void setAttribute(String qName, Attribute attribute, String value, int fromPos, int toPos)
  {
    String tag = fileContent.get(fromPos, toPos).trim();
    // The insert position moves back one for > and one more for a self-closing />, so the new
    // attribute lands before the closing characters of the start tag.
    toPos--;
    if (StringUtils.endsWith(tag, "/>"))
    {
      toPos--;
    }
    String insert = " " + attribute.name() + "=\""+value+"\"";
    String message = "Add missing attribute"+insert+" to tag "+qName;
    fileContent.insert(message, toPos, insert);
  }
  
  void setPrimefacesPrefix(String primefacesPrefix)
  {
    elFunctionReplacer.setPrimefacesPrefix(primefacesPrefix);
  }
  
  int getPositionOf(int lineNumber, int columnNumber)
  {
    return fileContent.getPositionOf(lineNumber, columnNumber);
  }
}
