/*
 * Generates and records IDs for the node schemas of one process level, kept in a caller-supplied
 * list. add assigns an ID only when a node has none, and nextId picks a prefix by node type: "S"
 * for embedded process elements, "g" for embedded events and "f" for everything else. The number
 * is one above the largest number found in the matching existing IDs, and it is prefixed with
 * parentId and "-" when a parent is set.
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.schema.element.IdentifiedElement;
import ch.veltavan.ivy.process.schema.element.NodeSchema;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/** 
 * sequence generation of node IDs
 */
public class SchemaRepo
{
  /**
   * When non-null, it is stripped from existing IDs before parsing and prepended to new IDs.
   */
  private final String parentId;
  /**
   * Stored without copying, so add and remove change the list the caller passed in.
   */
  private final List<NodeSchema> elements;
  
  public SchemaRepo(String parentId, List<NodeSchema> elements)
  {
    this.parentId = parentId;
    this.elements = elements;
  }
  
  public Stream<NodeSchema> nodes()
  {
    return this.elements.stream();
  }
  
  public void add(NodeSchema node)
  {
    API.checkParameterNotNull(node, "node");
    // IDs already set are kept unchanged and are not checked for duplicates.
    if (node.getId() == null)
    {
      node.setId(nextId(node.type));
    }
    elements.add(node);
  }
  
  public boolean remove(NodeSchema node)
  {
    return elements.remove(node);
  }
  
  /**
   * The type checks run in order, so a type assignable to both EmbeddedProcessElement and
   * EmbeddedEvent gets the "S" prefix.
   */
  public String nextId(Class<? extends BaseElement> type)
  {
    if (EmbeddedProcessElement.class.isAssignableFrom(type))
    {
      Stream<String> subs = filtered(EmbeddedProcessElement.class);
      return nextId(subs, Prefix.SUB);
    }
    else if (EmbeddedEvent.class.isAssignableFrom(type))
    {
      var gates = filtered(EmbeddedEvent.class);
      return nextId(gates, Prefix.GATE);
    }
    else
    {
      // Field numbers come from every node ID, boundary ID and connection ID. Because toInt
      // ignores the letters, an existing "S5" or "g5" also pushes the next field number past 5.
      return nextId(allFields(), Prefix.FIELD);
    }
  }

  private Stream<String> filtered(Class<? extends BaseElement> match)
  {
    return elements.stream()
      .filter(n -> match.isAssignableFrom(n.type))
      .map(NodeSchema::getId);
  }

  private String nextId(Stream<String> idsRaw, String prefix)
  {
    Stream<Integer> ids = idsRaw
      .filter(Objects::nonNull)
      .map(this::toInt);
    // An empty stream gives -1, so the first ID of a kind is numbered 0. For example, with
    // parentId "S1" and IDs "S1-f3" and "S1-f7", the maximum is 7 and the result is "S1-f8".
    Integer max = ids
      .max(Integer::compare)
      .orElse(-1);
    int next = max+1;
    return lease(prefix + String.valueOf(next));
  }
  
  private Stream<String> allFields()
  {
    return nodesSchemaWithBoundaries()
      .flatMap(n -> Stream.concat(Stream.of(n.getId()), 
                                  n.connect.stream().map(IdentifiedElement::getId)));
  }

  private int toInt(String id)
  {
    if (parentId != null && id.startsWith(parentId))
    {
      // Skips the parent ID plus one separator character, so "S1-f7" becomes "f7".
      id = id.substring(parentId.length()+1);
    }
    int start = firstDigitOf(id);
    if (start < 0)
    {
      return -1;
    }
    // Everything from the first digit onwards is parsed. Text such as "f3a" fails to parse and
    // counts as -1, so it never raises the maximum.
    String no = id.substring(start);
    try
    {
      return Integer.parseInt(no);
    }
    catch (NumberFormatException ex)
    {
      return -1;
    }
  }
  
  private static int firstDigitOf(String id)
  {
    for (int i=0; i < id.length(); i++)
    {
      if (Character.isDigit(id.charAt(i)))
      {
        return i;
      }
    }
    return -1;
  }
  
  private String lease(String localId)
  {
    if (parentId != null)
    {
      return parentId + "-" + localId;  
    }
    return localId;
  }
  
  private Stream<NodeSchema> nodesSchemaWithBoundaries()
  {
    return elements.stream()
      .flatMap(e -> Stream.concat(Stream.of(e), e.boundaries.stream()));
  }
  
  private static interface Prefix
  {
    String FIELD = "f";
    String SUB = "S";
    String GATE = "g";
  }

}
