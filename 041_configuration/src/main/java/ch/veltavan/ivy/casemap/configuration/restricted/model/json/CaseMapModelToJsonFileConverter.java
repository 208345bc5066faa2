/*
 * Converts a case map model to pretty-printed JSON and back through one shared Jackson
 * ObjectMapper. The mapper is configured once, when the class loads, with the custom value-type
 * module, tolerant reading and omission of default values. toJson and fromJson both use that
 * mapper, so settings added to the static block apply in both directions.
 */
package ch.veltavan.ivy.casemap.configuration.restricted.model.json;

import ch.veltavan.api.API;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.util.IvyRuntimeException;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class CaseMapModelToJsonFileConverter
{
  /**
   * Shared by all calls; a Jackson mapper may be used from several threads once its configuration
   * is complete, and the static block finishes before any method runs.
   */
  private static final ObjectMapper objectMapper = new ObjectMapper();

  static
  {
    objectMapper.registerModule(new CaseMapJsonSerializerModule());
    // JSON properties that CaseMapModel does not declare are skipped instead of making the read
    // fail.
    objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_DEFAULT);
    // Attaches the mix-in's NON_DEFAULT annotation to StageProcessModel without changing that
    // class.
    objectMapper.addMixIn(StageProcessModel.class, CaseMapJsonSerializerModule.StageProcessModelMixin.class);
  }

  public static String toJson(CaseMapModel model)
  {
    try
    {
      API.checkParameterNotNull(model, "model");

      // forType fixes the serialized type to CaseMapModel, so the declared type's properties are
      // used even for a subclass instance.
      ObjectWriter writer = objectMapper.writerWithDefaultPrettyPrinter().forType(CaseMapModel.class);

      return writer.writeValueAsString(model);
    }
    catch (JsonProcessingException ex)
    {
      // Wraps the checked Jackson error so that callers need not declare it.
      throw new IvyRuntimeException(ex);
    }
  }

  public static CaseMapModel fromJson(String json)
  {
    // Null, empty or whitespace-only input yields a fresh empty model rather than an error.
    if (StringUtils.isBlank(json))
    {
      return new CaseMapModel();
    }
    try
    {
      return objectMapper.readerFor(CaseMapModel.class).readValue(json);
    }
    catch(IOException ex)
    {
      // Malformed JSON is reported as an argument error, with the Jackson exception kept as the
      // cause.
      throw new IllegalArgumentException("Cannot parse case map model", ex);
    }
  }
}
