package ch.veltavan.ivy.inscription.lsp.meta.scripting;

import ch.veltavan.ivy.project.model.Project;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public interface ApiDocService {
  /**
   * Resolve the JavaDoc for the given item
   *
   * @param item - the project, full-qualified java type and optional function to resolve the docs for
   * @return the found JavaDoc
   */
  String resolve(ProjectDocItem item);

  /**
   * Method of the type to document. A blank name means the request is for the type itself.
   */
  record Signature(String name, List<String> paramTypes) {
    public boolean isEmpty() {
      return StringUtils.isBlank(name);
    }
  };

  /**
   * The item to document: the type within a project plus the optional function.
   */
  record ProjectDocItem(Project project, String type, Signature function) {};

}
