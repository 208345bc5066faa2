/*
 * Checks that an unmanaged resolver throws FileInException when asked for a class qualified with
 * another module, OtherProcess@Cls.
 */
package ch.veltavan.ivy.components.streamer.in;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ZClassResolverTest
{
  @Test
  void classOfUnknownModuleIsReportedAsNotFound()
  {
    var resolver = ZClassResolver.unmanaged();

    assertThrows(FileInException.class, () -> resolver.resolveClass(null, "OtherProcess@Cls"));
  }
}
