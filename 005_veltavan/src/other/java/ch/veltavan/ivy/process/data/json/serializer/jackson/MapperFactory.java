/*
 * Defines how a Jackson mapper is built for a serializer version. The constants name the known
 * versions, and forVersion returns a LatestMapperFactory for any argument.
 */
package ch.veltavan.ivy.process.data.json.serializer.jackson;

import tools.jackson.databind.ObjectMapper;

/**
 * Creates Jackson mappers for a serializer version.
 */
public interface MapperFactory {
  
  interface SerializerVersion {
    int LEADING_EDGE_67 = 67000;
    int LATEST = LEADING_EDGE_67;
    int[] OLD_VERSIONS = new int[]{};
  }
  
  static MapperFactory forVersion(int version) {
    return new ObjectMapperProvider.LatestMapperFactory();
  }
  
  ObjectMapper create(ClassLoader classLoader);

}
