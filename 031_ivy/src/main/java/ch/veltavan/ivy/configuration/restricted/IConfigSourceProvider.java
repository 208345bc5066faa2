package ch.veltavan.ivy.configuration.restricted;

/**
 * Gives access to the top-ranked file source and to reloading.
 */
public interface IConfigSourceProvider
{

  /**
   * Queries the {@link FileConfigSource} which is highest ranked
   * 
   * @param key a key to query. If null is passed, a responsible is not checked and the
   * top source is returned
   * @return the top source
   */
  FileConfigSource topSource(String key);

  void reload();

  void reloadDontNotifyCluster();
}
