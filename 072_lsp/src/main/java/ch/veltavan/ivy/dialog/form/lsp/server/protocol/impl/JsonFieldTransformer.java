/*
 * Passes the textual object field values of a form's JSON through a caller-supplied function and
 * installs the result as the form's new model. The model is written to JSON, the text fields are
 * changed in place in that tree, and the tree is read back into a Form.
 */
package ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.io.DialogFormIO;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.text.json.JsonNodeVisitor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.Function;

public class JsonFieldTransformer
{
  public static void updateNewFormJson(JsonForm formRdm, Function<String, String> transformer)
  {
    JsonNode newFormJson = DialogFormIO.writeJson(formRdm.getFormModel());
    JsonNode transformedJson = transformTextNodes(newFormJson, transformer);
    Form newTransformedForm = readJson(transformedJson);
    formRdm.setFormModel(newTransformedForm);
  }

  private static JsonNode transformTextNodes(JsonNode node, Function<String, String> transformer)
  {
    var visitor = new JsonNodeVisitor()
    {
      protected boolean visitObjectField(ObjectNode parent, String fieldName,
              JsonNode childNode, Iterator<String> fieldIterator)
      {
        if (childNode.isTextual())
        {
          String text = childNode.asText();
          String transformed = transformer.apply(text);
          // Only values the function actually changed are written back; all other fields keep
          // their node.
          if (!Objects.equals(transformed, text))
          {
              parent.put(fieldName, transformed);
          }
        }
        return true;
      }
    };

    visitor.visitNode(node);
    // The input tree is changed in place and returned as the same instance.
    return node;
  }

  private static Form readJson(JsonNode transformedJson)
  {
    try
    {
      return DialogFormIO.readJson(transformedJson);
    }
    catch (IOException ex)
    {
      // The message includes the whole transformed JSON, to show what could not be read.
      throw new RuntimeException("Failed to read transformed JSON " + transformedJson, ex);
    }
  }
}
