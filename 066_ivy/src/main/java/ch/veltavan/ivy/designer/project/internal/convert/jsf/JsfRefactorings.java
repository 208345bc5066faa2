package ch.veltavan.ivy.designer.project.internal.convert.jsf;

import ch.veltavan.ivy.designer.project.internal.convert.jsf.ElFunctionReplacer.ElFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Immutable set of JSF conversion rules (tag and attribute renames, attributes to insert, EL
 * function rewrites), assembled through Builder.
 */
public final class JsfRefactorings
{
  private final Map<Tag, String> tags;
  private final Map<Attribute, String> attributes;
  private final Map<Tag, Map<Attribute, String>> missingAttributes;
  private final List<ElFunction> elFunctions;

  private JsfRefactorings(Map<Tag, String> tags, Map<Attribute, String> attributes,
          Map<Tag, Map<Attribute, String>> missingAttributes, List<ElFunction> elFunctions)
  {
    // These are read-only views of the builder's collections, so code holding this instance cannot
    // add or remove rules through it.
    this.tags = Collections.unmodifiableMap(tags);
    this.attributes = Collections.unmodifiableMap(attributes);
    this.missingAttributes = Collections.unmodifiableMap(missingAttributes);
    this.elFunctions = Collections.unmodifiableList(elFunctions);
  }

  /**
   * The new Tag name for the given {@link Tag}.
   * @param tag the new name for this {@link Tag} is queried; may be {@code null}
   * @return the new tag name , may be {@code null}
   */
  String getNewNameFor(Tag tag)
  {
    // Returns null when no rename was registered for this tag.
    return tags.get(tag);
  }

  /**
   * The new Attribute name for the given {@link Attribute}.
   * @param oldAttribute the new name for this {@link Attribute} is queried; may be {@code null}
   * @return the new attribute name , may be {@code null}
   */
  String getNewNameFor(Attribute oldAttribute)
  {
    return attributes.get(oldAttribute);
  }

  /**
   * Attributes that must be added to this tag due to refactoring.
   * @param tag the tag which requires a new JSF {@link Attribute}
   * @return the new attributes that must added; may be {@code null}
   */
  Map<Attribute, String> getMissingAttributesFor(Tag tag)
  {
    // Returns null when nothing must be inserted for this tag, so callers need a null check.
    return missingAttributes.get(tag);
  }

  /**
   * Rewrites come in the order they were registered.
   */
  public List<ElFunction> getElFunctions()
  {
    return elFunctions;
  }

  public static Builder builder()
  {
     return new Builder();
  }
  
  public static final class Builder 
  {
    private final Map<Tag, String> tags = new HashMap<>();
    private final Map<Attribute, String> attributes = new HashMap<>();
    private final Map<Tag, Map<Attribute, String>> missingAttributes = new HashMap<>();
    private final List<ElFunction> elFunctions = new ArrayList<>();
    
    public JsfRefactorings toJsfRefactorings()
    {
      return new JsfRefactorings(tags, attributes, missingAttributes, elFunctions);
    }
    
    /**
     * Rename any JSF tag.
     * @param tag the tag that should be changed
     * @param newName the new name of the tag
     * @return builder
     */
    public Builder rename(Tag tag, String newName)
    {
      // Registering the same tag twice keeps only the last new name.
      tags.put(tag, newName);
      return this;
    }
    
    /**
     * Rename any JSF attribute.
     * @param attribute the attribute that should be changed
     * @param newName the new name of the attribute
     * @return builder
     */
    public Builder rename(Attribute attribute, String newName)
    {
      attributes.put(attribute, newName);
      return this;
    }
    
    /**
     * Refactor El Functions by name
     * 
     * @return builder
     */
    public Builder renameElFunction(String oldName, String newName, String additionalArgument, String postfix, String message)
    {
      // Kept as a list, so several rules for the same old name are all kept, in the order they
      // were added.
      elFunctions.add(new ElFunction(oldName, newName, additionalArgument, postfix, message));
      return this;
    }
    
    
    /**
     * Register an mandatory attribute for {@link Attribute#tag()} and its value. All registered attributes
     * will be added if they are not present on the element.
     * @param attribute must not be {@code null}
     * @param value the attribute value must not be {@code null};
     * @return builder
     */
    public Builder missingAttribute(Attribute attribute, String value)
    {
      // Grouped by the owning tag, so one lookup by Tag returns every attribute to insert.
      // Registering the same attribute again overwrites its value.
      Map<Attribute, String> attribs = missingAttributes.computeIfAbsent(attribute.tag(), tag-> new HashMap<>());
      attribs.put(attribute, value);
      return this;
    }    
    
  }
}
