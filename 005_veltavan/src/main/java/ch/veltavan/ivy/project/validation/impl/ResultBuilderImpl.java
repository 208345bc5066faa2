/*
 * Collects validation messages in insertion order and stamps the current file on any message that
 * has none. Callers take a snapshot index before a nested check and then prefix every message
 * added since with an id part. toResult hands over the live list.
 */
package ch.veltavan.ivy.project.validation.impl;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.ResultBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("removal")
public class ResultBuilderImpl implements ResultBuilder {

  private final List<Message> messages = new ArrayList<>();
  private URI currentFile;

  @Override
  public ResultBuilder file(URI file) {
    this.currentFile = file;
    return this;
  }

  @Override
  public ResultBuilder add(Message message) {
    // Only messages without their own file get the current one; a null current file leaves them
    // unchanged.
    if (message.file() == null && currentFile != null) {
      message = new MessageImpl(message.location(), currentFile, message.severity(), message.text());
    }
    messages.add(message);
    return this;
  }

  @Override
  public int snapshot() {
    return messages.size();
  }

  @Override
  public ResultBuilder prependId(int snapshotIndex, String idPart) {
    // Rewrites from the snapshot index to the end, e.g. snapshot 3 with 5 messages touches entries
    // 3 and 4 only.
    for (int i = snapshotIndex; i < messages.size(); i++) {
      var message = messages.get(i);
      var loc = message.location();
      // A message with no path gets just the id part; otherwise the id part comes first, e.g. 'a'
      // before [b, c] gives [a, b, c].
      var newPath = loc.path() == null
              ? Path.of(idPart)
              : Path.of(idPart).add(loc.path().parts().toArray(String[]::new));
      messages.set(i, new MessageImpl(
              new LocationImpl(newPath, loc.range(), loc.position()),
              message.file() != null ? message.file() : currentFile,
              message.severity(), message.text()));
    }
    return this;
  }

  @Override
  public ProjectValidatorResult toResult() {
    return new ProjectValidatorResultImpl(messages);
  }
}
