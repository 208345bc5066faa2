package ch.veltavan.ivy.web.ide.market;

import ch.veltavan.ivy.application.IProcessModelVersion;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.nio.file.Path;
import java.util.Optional;

/**
 * What an installer gets: its id, the workspace folder, the project that gets the product as
 * dependency (if any) and its data of the product json.
 */
public record InstallContext(String installerId, Path workspace, Optional<IProcessModelVersion> dependentPmv, String data)
{
  /**
   * The data read as the installer's configuration type.
   */
  public <T> T payload(Class<T> type)
  {
    try
    {
      return MarketProductInstaller.MAPPER.readValue(data, type);
    }
    catch (JsonProcessingException ex)
    {
      throw new IllegalArgumentException("Invalid data of installer " + installerId, ex);
    }
  }
}
