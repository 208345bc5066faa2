/*
 * Overrides getProjectId on both builders to return 1234 and checks their library name suffixes.
 * 1234 is large enough that a locale grouping separator, as in "1,234", could appear.
 */
package ch.veltavan.ivy.pagedesigner.extensions.resources.library;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The library names must match the engine's, which writes the project id without grouping. */
class LibraryBuilderTest
{
  @Test
  void libraryNameOfALargeProjectIdHasNoGroupingSeparator()
  {
    // Anonymous subclasses fix the project id, so the builders need no project and get null.
    CMSLibraryBuilder cms = new CMSLibraryBuilder(null)
    {
      @Override
      protected long getProjectId()
      {
        return 1234;
      }
    };
    WebcontentLibraryBuilder webContent = new WebcontentLibraryBuilder(null)
    {
      @Override
      protected long getProjectId()
      {
        return 1234;
      }
    };

    assertEquals("xpertivy-1234-cms", cms.getLibraryNameSuffix());
    assertEquals("xpertivy-1234-webContent", webContent.getLibraryNameSuffix());
  }
}
