/*
 * Writes two errors through the error log writer and reads the file back, expecting each error on
 * its own line.
 */
package ch.veltavan.ivy.deployment.directory.log.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The errors of a deployment from the deployment directory are written next to the deployed file. */
class ErrorLogFileWriterTest
{
  @Test
  void eachErrorStandsOnItsOwnLine(@TempDir Path tmp) throws Exception
  {
    Path file = tmp.resolve("app.zip.deploymentError");
    var writer = new ErrorLogFileWriter(file);
    writer.error("first failure");
    writer.error("second failure");
    var lines = Files.readAllLines(file);
    assertEquals(2, lines.size());
    // The start of each line is not checked, only that it ends with a space followed by the
    // message.
    assertTrue(lines.get(0).endsWith(" first failure"));
    assertTrue(lines.get(1).endsWith(" second failure"));
  }
}
