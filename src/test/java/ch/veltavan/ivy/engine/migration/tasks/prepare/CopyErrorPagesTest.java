/*
 * Builds an old and a new engine folder; the new web.xml names an error page at a location outside
 * the faces pages. It runs the error page copy task and checks that the page appears under
 * webapps/ivy of the new engine with its content unchanged.
 */
package ch.veltavan.ivy.engine.migration.tasks.prepare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationEngines;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CopyErrorPagesTest
{
  @Test
  void errorPageOutsideOfFacesIsCopiedFromTheOldEngine(@TempDir Path dir) throws Exception
  {
    var origin = dir.resolve("old");
    var target = dir.resolve("new");
    Files.createDirectories(origin.resolve("webapps/ivy"));
    Files.writeString(origin.resolve("webapps/ivy/error.html"), "<html>error</html>");
    Files.createDirectories(target.resolve("configuration"));
    Files.writeString(target.resolve("configuration/web.xml"),
            "<web-app><error-page><location>/error.html</location></error-page></web-app>");

    // This task gets null for the system database, and the log listener drops every event.
    new CopyErrorPages().run(MigrationContext.of(MigrationEngines.of(origin, target), event -> {}, null));

    assertEquals("<html>error</html>", Files.readString(target.resolve("webapps/ivy/error.html")));
  }
}
