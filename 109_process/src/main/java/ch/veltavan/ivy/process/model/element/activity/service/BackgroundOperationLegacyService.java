package ch.veltavan.ivy.process.model.element.activity.service;

public class BackgroundOperationLegacyService {

  /**
   * Keys of the legacy cache settings. get() returns the stored key string, which can differ from
   * the constant name, e.g. GROUP gives "groupname".
   */
  public static enum CacheKey {
    /**
     * the cache configuration of a epu
     */
    CACHE("cache"),
    /**
     * if invalidation of the cache entries should be performed
     * <p/>
     * value = NONE, FIXED_TIME, LIFETIME
     */
    INVALIDATION("invalidation"),
    /**
     * the cache scope
     */
    SCOPE("scope"),
    /**
     * group name
     */
    GROUP("groupname"),
    /**
     * the cache name
     */
    IDENTIFIER("identifier"),
    /**
     * if group object should expire
     */
    LIFETIME_GROUP("lifetime_group"),
    /**
     * if entry object should expire
     */
    LIFETIME_ENTRY("lifetime_entry"),
    /**
     * group invalidation time
     */
    INVALIDATION_TIME_GROUP("invalidation_time_group"),
    /**
     * entry invalidation time
     */
    INVALIDATION_TIME_ENTRY("invalidation_time_entry");

    private final String key;

    private CacheKey(String key) {
      this.key = key;
    }

    /**
     * Use this string, not name(), when the key is read or written.
     */
    public String get() {
      return key;
    }
  }

}
