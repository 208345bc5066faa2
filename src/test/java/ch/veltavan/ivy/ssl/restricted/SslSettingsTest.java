package ch.veltavan.ivy.ssl.restricted;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/** The content dump tells whether a client built for earlier SSL settings still fits. */
class SslSettingsTest
{
  @Test
  void contentDumpChangesWithTheCustomTrustStoreFlag()
  {
    assertNotEquals(settings("false").toContentDump(), settings("true").toContentDump());
  }

  private static SslSettings settings(String useCustomTrustStore)
  {
    return new SslSettings()
    {
      @Override
      public String getPropertyValue(String key)
      {
        return USE_CUSTOM_TRUST_STORE.equals(key) ? useCustomTrustStore : getDefaultPropertyValue(key);
      }
    };
  }
}
