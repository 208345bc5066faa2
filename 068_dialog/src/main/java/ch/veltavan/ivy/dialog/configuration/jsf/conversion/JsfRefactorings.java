/*
 * Holds the conversion rules shared by the JsfFile instances: tag and attribute renames,
 * attributes to add per tag, EL function renames and attribute value converters. The Builder
 * collects them in insertion-ordered collections and toJsfRefactorings hands them over. The lookup
 * methods return null where no rule exists, which callers treat as nothing to do.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

import ch.veltavan.ivy.dialog.configuration.jsf.conversion.ElFunctionReplacer.ElFunction;
import ch.veltavan.ivy.dialog.configuration.jsf.conversion.JsfRefactorings.Builder.AttributeValueConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsfRefactorings
{
  private final Map<Tag, Tag> tags; // tag/new tag
  private final Map<Attribute, String> attributes; // attribute/new name
  private final Map<Tag, Map<Attribute, String>> missingAttributes; // tag/missing attribute/value
  private final List<ElFunction> elFunctions;
  private final Map<Attribute, AttributeValueConverter> valueConverters;

  private JsfRefactorings(Map<Tag, Tag> tags,
          Map<Attribute, String> attributes,
          Map<Tag, Map<Attribute, String>> missingAttributes,
          Map<Attribute, AttributeValueConverter> valueConverters,
          List<ElFunction> elFunctions)
  {
    this.valueConverters = valueConverters;
    // Collections.unmodifiableMap and unmodifiableList give read-only views over the Builder's
    // collections rather than copies, so changes made through the builder after toJsfRefactorings
    // show up here.
    this.tags = Collections.unmodifiableMap(tags);
    this.attributes = Collections.unmodifiableMap(attributes);
    this.missingAttributes = Collections.unmodifiableMap(missingAttributes);
    this.elFunctions = Collections.unmodifiableList(elFunctions);
  }

  Tag getNewNameFor(Tag tag)
  {
    return tags.get(tag);
  }

  String getNewNameFor(Attribute oldAttribute)
  {
    return attributes.get(oldAttribute);
  }

  Map<Attribute, String> getMissingAttributesFor(Tag tag)
  {
    return missingAttributes.get(tag);
  }

  public List<ElFunction> getElFunctions()
  {
    return elFunctions;
  }

  /**
   * Looks up the exact tag and name first, then falls back to the same name with a null tag, which
   * is the key convertValue(String, ...) registers; the fallback recurses at most once because its
   * tag is null. A converter registered under a bare name therefore applies to that attribute on
   * any tag without its own converter.
   */
  public AttributeValueConverter getAttributeValueConverter(Attribute attribute)
  {
    var converter = valueConverters.get(attribute);
    if (converter != null)
    {
      return converter;
    }
    if (attribute.tag() != null)
    {
      return getAttributeValueConverter(Attribute.attribute(null, attribute.name()));
    }
    return null;
  }

  public static Builder builder()
  {
    return new Builder();
  }

  public static final class Builder
  {
    private final Map<Tag, Tag> tags = new LinkedHashMap<>(); // tag/new tag
    private final Map<Attribute, String> attributes = new LinkedHashMap<>(); // attribute/new name
    private final Map<Attribute, AttributeValueConverter> valueConverters = new LinkedHashMap<>();
    private final Map<Tag, Map<Attribute, String>> missingAttributes = new LinkedHashMap<>(); // tag/missing attribute/value
    private final List<ElFunction> elFunctions = new ArrayList<>();

    public JsfRefactorings toJsfRefactorings()
    {
      return new JsfRefactorings(tags, attributes, missingAttributes, valueConverters, elFunctions);
    }

    /**
     * Keeps the tag's library and changes only the local name; a later rename of the same tag
     * replaces the earlier one.
     */
    public Builder rename(Tag tag, String newName)
    {
      tags.put(tag, Tag.tag(tag.library(), newName));
      return this;
    }

    public Builder rename(Tag from, Tag to)
    {
      tags.put(from, to);
      return this;
    }

    public Builder rename(Attribute attribute, String newName)
    {
      attributes.put(attribute, newName);
      return this;
    }

    /**
     * Functions are applied in the order they were added, each against the unchanged EL text and
     * its original offsets.
     */
    public Builder renameElFunction(String oldName, String newName, String additionalArgument, String postfix, String message)
    {
      elFunctions.add(new ElFunction(oldName, newName, additionalArgument, postfix, message));
      return this;
    }

    public Builder missingAttribute(Attribute attribute, String value)
    {
      // Groups values by the attribute's own tag, so the attribute must carry the tag it is to be
      // added to; registering the same attribute twice keeps the last value.
      var attribs = missingAttributes.computeIfAbsent(attribute.tag(), tag -> new LinkedHashMap<>());
      attribs.put(attribute, value);
      return this;
    }

    public Builder convertValue(String attributeName, AttributeValueConverter converter)
    {
      return convertValue(Attribute.attribute(null, attributeName), converter);
    }

    public Builder convertValue(Attribute attribute, AttributeValueConverter converter)
    {
      valueConverters.put(attribute, converter);
      return this;
    }

    public interface AttributeValueConverter
    {
      /**
       * Receives the raw attribute text found in the file and returns the text to write; returning
       * an equal string leaves the file unchanged.
       */
      String convertValue(String oldValue);
    }
  }
}
