/*
 * Converts case map models to and from JSON strings through one shared Jackson ObjectMapper,
 * configured once in a static block before any conversion runs. Serialization failures surface as
 * IvyRuntimeException, and parse failures as IllegalArgumentException.
 */
package ch.veltavan.ivy.casemap.uibackend.restricted.service;

import ch.veltavan.api.API;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.casemap.configuration.restricted.model.json.CaseMapJsonSerializerModule;
import ch.veltavan.util.IvyRuntimeException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Case Map JSON Converter
 *
 */
public class CaseMapModelToJsonUiConverter {

  /**
   * Shared by every call, and read-only after the static block, since each conversion obtains a
   * fresh writer or reader from it.
   */
  private static final ObjectMapper objectMapper = new ObjectMapper();

  static {
    // The registered module's handlers apply to both writerFor and readerFor below.
    objectMapper.registerModule(new CaseMapJsonSerializerModule());
    // Extra JSON fields that the model lacks are skipped instead of failing the parse.
    objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
  }

  public static String toJson(CaseMapModel model) {
    try {
      API.checkParameterNotNull(model, "model");
      return objectMapper.writerFor(CaseMapModel.class).writeValueAsString(model);
    } catch (JsonProcessingException ex) {
      // Wraps Jackson's checked exception so callers need not declare it.
      throw new IvyRuntimeException(ex);
    }
  }

  public static CaseMapModel fromJson(String json) {
    // Null, empty or whitespace-only input such as "  " yields a new empty model rather than an
    // error.
    if (StringUtils.isBlank(json)) {
      return new CaseMapModel();
    }
    try {
      return objectMapper.readerFor(CaseMapModel.class).readValue(json);
    } catch (IOException ex) {
      // The original parse exception is kept as the cause.
      throw new IllegalArgumentException("Cannot parse case map model", ex);
    }
  }
}
