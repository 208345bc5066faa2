/*
 * Writes a file into a temporary folder, builds an AttachmentHandler with that folder for both of
 * its path arguments, and expects toAttachment to unwrap an Optional holding the file into exactly
 * one attachment.
 */
package ch.veltavan.ivy.mail.bpm.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AttachmentHandlerTest
{
  @Test
  void fileInsideAnOptionalIsAttached(@TempDir Path fileArea) throws Exception
  {
    File report = Files.writeString(fileArea.resolve("report.txt"), "numbers").toFile();
    AttachmentHandler handler = new AttachmentHandler(Locale.ENGLISH, fileArea, fileArea, false);

    assertEquals(1, handler.toAttachment(Optional.of(report)).count());
  }
}
