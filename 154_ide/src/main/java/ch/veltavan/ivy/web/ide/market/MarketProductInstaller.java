package ch.veltavan.ivy.web.ide.market;

import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

/**
 * An installer of a market product: it is named by id in the product json and gets its part of the
 * json as data. The artifacts it downloads are copied into the workspace and deployed.
 */
public interface MarketProductInstaller
{
  ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  /**
   * The id by which the product json names the installer.
   */
  String id();

  /**
   * Installs the product part; returns the downloaded artifacts that become projects of the
   * workspace.
   */
  Stream<CachedArtifact> execute(InstallContext context);

  /**
   * Body of the install request: the product json (as object or as text) and optionally the
   * project that gets the product as dependency.
   */
  record ProductInstallParams(
          @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
          JsonNode productJson,
          ProjectIdentifier dependentProject)
  {
    public ProductJson productJsonToObject()
    {
      try
      {
        var json = productJson.isTextual() ? MAPPER.readTree(productJson.asText()) : productJson;
        return MAPPER.treeToValue(json, ProductJson.class);
      }
      catch (JsonProcessingException ex)
      {
        throw new IllegalArgumentException("Invalid product json", ex);
      }
    }
  }

  /**
   * The part of the product json that lists the installers.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  record ProductJson(List<Installer> installers)
  {
    public ProductJson
    {
      installers = installers == null ? List.of() : installers;
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  record Installer(String id, JsonNode data)
  {
    public String dataToJson()
    {
      return data == null ? "{}" : data.toString();
    }
  }

  /**
   * A downloaded artifact file.
   */
  record CachedArtifact(Path file)
  {
    /**
     * Copies the file into the workspace folder (replacing an older copy); returns the copy.
     */
    public Path copyToWs(Path workspace)
    {
      try
      {
        return Files.copy(file, workspace.resolve(file.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
      }
      catch (IOException ex)
      {
        throw new UncheckedIOException("Could not copy " + file + " to workspace " + workspace, ex);
      }
    }
  }
}
