package ch.veltavan.ivy.configuration.restricted;

/**
 * a config source that can be persisted
 */
public interface WriteableConfigSource
{
  /**
   * @return is read or writeable
   */
  boolean readOnly();
  
  /**
   * @param key check for this key 
   * @return true if the source is responsible to load the property.
   */
  boolean responsible(String key);

  /**
   * FolderConfigSource deletes the entry when value is null instead of writing it.
   */
  void write(String key, Object value, String fileExtension);

}
