/*
 * Maps an ErrorEnd's error definition, an expression plus an error code, to a single JSON object
 * under the key "error" and back. Three aspect names all route here, so toJson writes the object
 * once and returns early on later calls. fromJson rebuilds the whole definition from one object.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public class JErrorDefinition implements ConfigAspectSerializer
{

  @Override
  public boolean supports(ConfKey cfg)
  {
    var isError = cfg.node instanceof ErrorEnd;
    if (isError && (cfg.name.equals(Aspects.ERROR_EXPR)
            || cfg.name.equals(Aspects.ERROR_CODE)
            || cfg.name.equals(Key.ERROR)))
    {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey cfg, String value, NodeWriter parent)
  {
    var existing = parent.jNode.get(Key.ERROR);
    if (existing != null)
    {
      // error was already printed by other aspect (code or expr)
      return;
    }
    NodeWriter error = new NodeWriter();
    var errorEnd = ((ErrorEnd) cfg.node);
    var errorDef = errorEnd.getErrorDefinition();
    // An empty definition leaves no "error" key behind, so each of the three aspects repeats this
    // check and still writes nothing.
    if (errorDef.isEmpty())
    {
      return;
    }
    var expression = errorDef.getErrorExpression();
    if (expression.isNotEmpty())
    {
      error.setText(Key.EXPRESSION, expression.getRawExpression());
    }
    var code = errorDef.getErrorCode();
    if (!code.isEmpty())
    {
      error.setText(Key.CODE, code.getRawCode());
    }
    parent.set(Key.ERROR, error.jNode);
  }

  @Override
  public void fromJson(ConfKey cfg, JsonNode error)
  {
    // Absent fields fall back to the EMPTY constants, so an object holding only "code" also sets
    // the expression to IvyScriptExpression.EMPTY.
    var expression = Optional.ofNullable(error.get(Key.EXPRESSION))
            .map(JsonNode::asText)
            .map(IvyScriptExpression::new)
            .orElse(IvyScriptExpression.EMPTY);
    var code = Optional.ofNullable(error.get(Key.CODE))
            .map(JsonNode::asText)
            .map(ErrorCode::new)
            .orElse(ErrorCode.EMPTY);
    
    // The definition is replaced as a whole, not merged with the element's current one.
    var definition = new ErrorDefinition(expression, code);
    ErrorEnd errorEnd = (ErrorEnd)cfg.node;
    errorEnd.setErrorDefinition(definition);;
  }
  
  private interface Key
  {
    String ERROR = "error";
    String CODE = "code";
    String EXPRESSION = "expression";
  }
  
}
