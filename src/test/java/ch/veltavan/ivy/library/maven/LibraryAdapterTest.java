/*
 * Builds a dependency spec with a null version, as for a version managed elsewhere, and expects
 * the artifact id as its id and neither a minimum nor a maximum version.
 */
package ch.veltavan.ivy.library.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LibraryAdapterTest
{
  @Test
  void dependencyWithManagedVersion()
  {
    var spec = LibraryAdapter.getDependency("com.acme", "lib", null);

    assertEquals("lib", spec.getId());
    assertNull(spec.getMinimumVersion());
    assertNull(spec.getMaximumVersion());
  }
}
