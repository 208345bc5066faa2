package ch.veltavan.ivy.designer.project.maven.operate;

import org.eclipse.m2e.core.ui.internal.editing.PomEdits;
import org.w3c.dom.Document;

/**
 * Sets the pom's packaging, adding the element when the pom has none.
 */
public class ChangePackagingOperation implements PomEdits.Operation {

  private final String packaging;

  public ChangePackagingOperation(String packaging) {
    this.packaging = packaging;
  }

  @Override
  public void process(Document document) {
    PomElements.setText(document.getDocumentElement(), "packaging", packaging);
  }
}
