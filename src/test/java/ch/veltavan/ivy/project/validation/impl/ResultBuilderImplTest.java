/*
 * Takes a snapshot of ResultBuilderImpl and adds a warning that has only a range. It then prepends
 * the id client from that snapshot on, and checks that the message path is just that id while its
 * text stays the same.
 */
package ch.veltavan.ivy.project.validation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.List;

import org.junit.jupiter.api.Test;

class ResultBuilderImplTest
{
  @Test
  void prependIdGivesAMessageWithoutPathTheIdAsPath()
  {
    var builder = new ResultBuilderImpl();
    int snapshot = builder.snapshot();
    builder.add(ProjectValidatorResult.Message.warn(3, 7).text("range only"));
    builder.prependId(snapshot, "client");
    var message = builder.toResult().messages().get(0);
    assertEquals(List.of("client"), message.location().path().parts());
    assertEquals("range only", message.text());
  }
}
