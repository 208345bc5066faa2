/*
 * Before the wrappers are stripped, rewrites integral numbers wrapped with the BigDecimal type as
 * doubles, so that 5 becomes 5.0 in the output.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.json;

import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.IvyTypeIdResolver;
import ch.veltavan.text.json.JsonNodeVisitor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.math.BigDecimal;

/**
 * writes integral BigDecimal values of type wrapping arrays as doubles
 */
class BigDecimalEnforceDouble extends JsonNodeVisitor
{
  @Override
  protected void visitArrayNode(ArrayNode array)
  {
    if (ArrayTypeCleaner.isTypeWrappingArray(array))
    {
      JsonNode typeNode = array.get(0);
      String type = IvyTypeIdResolver.unwrapType(typeNode.asText());
      // The wrapper check already guarantees a non-blank type, so type is never null here.
      if (BigDecimal.class.getName().contentEquals(type))
      {
        JsonNode valueNode = array.get(1);
        if (valueNode.isInt() || valueNode.isLong())
        {
          double decimal = Double.parseDouble(valueNode.asText());
          // Removing index 1 and then appending puts the double back at index 1, because the array
          // always has two elements.
          array.remove(1);
          array.add(decimal);
        }
      }
    }
    // The walk still descends, so wrappers nested deeper are also rewritten.
    super.visitArrayNode(array);
  }

}
