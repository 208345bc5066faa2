/*
 * Teaches Jackson to write five configuration value types (stage process ids, stage ids, process
 * references, script expressions and case map ids) as bare JSON strings and to rebuild them from
 * those strings. Each nested serializer writes the type's raw text, and its paired deserializer
 * passes the parsed text back to a constructor or factory, so a round trip keeps that text
 * unchanged. The constructor registers every pair on this module, while the nested mix-in class is
 * left for the ObjectMapper owner to attach.
 */
package ch.veltavan.ivy.casemap.configuration.restricted.model.json;

import ch.veltavan.ivy.casemap.configuration.model.value.CaseMapId;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.configuration.restricted.model.ProcessReference;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class CaseMapJsonSerializerModule extends SimpleModule
{
  /**
   * Writes a stage process id as a single JSON string rather than as an object; an id whose raw
   * value is "a1" becomes the JSON value "a1".
   */
  static class StageProcessIdSerializer extends StdSerializer<StageProcessId>
  {
    protected StageProcessIdSerializer()
    {
      super(StageProcessId.class);
    }

    @Override
    public void serialize(StageProcessId id, JsonGenerator gen, SerializerProvider provider)
            throws IOException
    {
      gen.writeString(id.getRaw());
    }
  }

  static class StageProcessIdDeserializer extends StdDeserializer<StageProcessId>
  {
    protected StageProcessIdDeserializer()
    {
      super(StageProcessId.class);
    }

    @Override
    public StageProcessId deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException
    {
      // Reads the current token's text and wraps it, mirroring the serializer so that "a1" comes
      // back as an id whose raw value is "a1".
      return new StageProcessId(p.getValueAsString());
    }
  }

  /**
   * Uses the same string-only form as the stage process id serializer, here for stage ids.
   */
  static class StageIdSerializer extends StdSerializer<StageId>
  {
    protected StageIdSerializer()
    {
      super(StageId.class);
    }

    @Override
    public void serialize(StageId id, JsonGenerator gen, SerializerProvider provider)
            throws IOException
    {
      gen.writeString(id.getRaw());
    }
  }

  static class StageIdDeserializer extends StdDeserializer<StageId>
  {
    protected StageIdDeserializer()
    {
      super(StageId.class);
    }

    @Override
    public StageId deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      // Unlike the other deserializers, this one builds the value through the StageId.of factory
      // rather than a constructor.
      return StageId.of(p.getValueAsString());
    }
  }

  /**
   * Writes a process reference as the text from getRawValue, which ProcessReferenceDeserializer
   * turns back into a reference.
   */
  static class ProcessReferenceSerializer extends StdSerializer<ProcessReference>
  {
    protected ProcessReferenceSerializer()
    {
      super(ProcessReference.class);
    }

    @Override
    public void serialize(ProcessReference value, JsonGenerator gen, SerializerProvider provider)
            throws IOException
    {
      gen.writeString(value.getRawValue());
    }
  }

  static class ProcessReferenceDeserializer extends StdDeserializer<ProcessReference>
  {
    protected ProcessReferenceDeserializer()
    {
      super(ProcessReference.class);
    }

    @Override
    public ProcessReference deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException
    {
      return new ProcessReference(p.getValueAsString());
    }
  }

  /**
   * Rebuilds an expression from its JSON string text, reading back what
   * IvyScriptExpressionSerializer writes.
   */
  static class IvyScriptExpressiondDeserializer extends StdDeserializer<IvyScriptExpression>
  {
    protected IvyScriptExpressiondDeserializer()
    {
      super(IvyScriptExpression.class);
    }

    @Override
    public IvyScriptExpression deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException
    {
      return new IvyScriptExpression(p.getValueAsString());
    }
  }

  static class IvyScriptExpressionSerializer extends StdSerializer<IvyScriptExpression>
  {
    protected IvyScriptExpressionSerializer()
    {
      super(IvyScriptExpression.class);
    }

    /**
     * Jackson calls this when an inclusion rule filters out empty values, such as the global
     * NON_DEFAULT set in the converter. Null expressions and those whose isEmpty is true are then
     * left out of the JSON rather than written as strings.
     */
    @Override
    public boolean isEmpty(SerializerProvider provider, IvyScriptExpression value)
    {
      if (value == null || value.isEmpty())
      {
        return true;
      }
      return false;
    }

    @Override
    public void serialize(IvyScriptExpression expression, JsonGenerator gen, SerializerProvider provider)
            throws IOException
    {
      // This is reached only for expressions that were not filtered out as empty, or where no rule
      // filters empty values.
      gen.writeString(expression.getRawExpression());
    }
  }

  /**
   * Writes a case map id as its raw string, which CaseMapIdDeserializer reads back.
   */
  static class CaseMapIdSerializer extends StdSerializer<CaseMapId>
  {
    protected CaseMapIdSerializer()
    {
      super(CaseMapId.class);
    }

    @Override
    public void serialize(CaseMapId id, JsonGenerator gen, SerializerProvider provider)
            throws IOException
    {
      gen.writeString(id.getRaw());
    }
  }

  static class CaseMapIdDeserializer extends StdDeserializer<CaseMapId>
  {
    protected CaseMapIdDeserializer()
    {
      super(CaseMapId.class);
    }

    @Override
    public CaseMapId deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      return new CaseMapId(p.getValueAsString());
    }
  }

  /**
   * Registers one serializer and one deserializer for each of the five types.
   * StageProcessModelMixin is not registered here; the ObjectMapper user must attach it, as the
   * converter does with addMixIn.
   */
  public CaseMapJsonSerializerModule()
  {
    addSerializer(ProcessReference.class, new ProcessReferenceSerializer());
    addDeserializer(ProcessReference.class, new ProcessReferenceDeserializer());
    addSerializer(StageId.class, new StageIdSerializer());
    addDeserializer(StageId.class, new StageIdDeserializer());
    addSerializer(CaseMapId.class, new CaseMapIdSerializer());
    addDeserializer(CaseMapId.class, new CaseMapIdDeserializer());
    addSerializer(StageProcessId.class, new StageProcessIdSerializer());
    addDeserializer(StageProcessId.class, new StageProcessIdDeserializer());
    addSerializer(IvyScriptExpression.class, new IvyScriptExpressionSerializer());
    addDeserializer(IvyScriptExpression.class, new IvyScriptExpressiondDeserializer());
  }

  /** Mix-in that omits default values of stage process models and their contents. */
  @JsonInclude(value = JsonInclude.Include.NON_DEFAULT, content = JsonInclude.Include.NON_DEFAULT)
  static class StageProcessModelMixin
  {
  }
}
