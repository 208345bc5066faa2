/*
 * Picks how a Jackson mapper is built for a format version number, and holds the known version
 * constants.
 */
package ch.veltavan.ivy.process.data.json.serializer.jackson;

import ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.v630.ObjectMapperFactory630;

import com.fasterxml.jackson.databind.ObjectMapper;

public interface MapperFactory
{
  interface SerializerVersion
  {
    int LEADING_EDGE_63 = 63000;
    int LEADING_EDGE_67 = 67000;
    int LATEST = LEADING_EDGE_67;

    int[] OLD_VERSIONS = new int[] { LEADING_EDGE_63 };
  }

  /**
   * Only an exact 63000 gets the 6.3 factory; any other value, even an unknown one, gets the
   * latest factory.
   */
  static MapperFactory forVersion(int version)
  {
    if (SerializerVersion.LEADING_EDGE_63 == version)
    {
      return new ObjectMapperFactory630();
    }
    return new ObjectMapperProvider.LatestMapperFactory();
  }

  ObjectMapper create();
}
