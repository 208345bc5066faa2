/*
 * Converts a CategoryPath to and from single-line JSON text through JSingleLineText. A null path
 * or the ROOT path writes nothing, so a missing category key reads back as no category rather than
 * as an explicit root.
 */
package ch.veltavan.ivy.process.io.acl.config.value.wf;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public class JCategoryPath implements JsonValueObjectAdapter<CategoryPath> {

  @Override
  public Optional<CategoryPath> toValue(JsonNode jCategory) {
    return new JSingleLineText().toValue(jCategory).map(CategoryPath::new);
  }

  @Override
  public Optional<JsonNode> toJson(CategoryPath category) {
    if ((category == null) || CategoryPath.ROOT.equals(category)) {
      return Optional.empty();
    }
    return new JSingleLineText().toJson(category.getRawPath());
  }

}
