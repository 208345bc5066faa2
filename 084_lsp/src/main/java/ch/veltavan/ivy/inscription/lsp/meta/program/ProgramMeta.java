package ch.veltavan.ivy.inscription.lsp.meta.program;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * Every request declared here is exposed under the "meta/program" JSON-RPC path prefix.
 */
@JsonSegment("meta/program")
public interface ProgramMeta {

  /**
   * Finds the implementations of the program interface of the requested type.
   *
   * @param request  you may call this request on any context relating to the project
   * @return the interfaces
   */
  @JsonRequest
  CompletableFuture<java.util.List<ProgramInterface>> types(ProgramInterfacesRequest request);

  /**
   * Retrieves the program editor for the selected java interface.
   *
   * @param request  you may call this request on any context relating to the project
   * @return the editor fields
   */
  @JsonRequest
  CompletableFuture<List<MetaWidgets.Group>> editor(ProgramEditorRequest request);

  public record ProgramInterface(String name, String packageName, String fullQualifiedName) {

    public ProgramInterface(String name, String packageName) {
      // The qualified name joins package and name with a dot, e.g. ("C", "a.b") gives "a.b.C".
      this(name, packageName, packageName + "." + name);
    }

    /**
     * Splits at the last dot, e.g. "a.b.C" gives name "C" and package "a.b". The input needs at
     * least one dot; otherwise substring(0, -1) throws.
     */
    public static ProgramInterface of(String fullQualifiedName) {
      var simpleTypeIdx = fullQualifiedName.lastIndexOf('.');
      return new ProgramInterface(fullQualifiedName.substring(simpleTypeIdx + 1), fullQualifiedName.substring(0, simpleTypeIdx));
    }

  }

}
