/*
 * Creates an in-memory process from a parsed process schema in two stages. First the environment
 * is built from the root schema's ID, optional data class and kind. Then a process is created from
 * that environment and filled with root attributes, nodes, connectors and layout. build stores the
 * environment in a field that toZBasedProcess reads, so getProcessEnvironment returns null until
 * build has run. readToMemory wraps both results for callers that only have a process name.
 */
package ch.veltavan.ivy.process.io.build.z;

import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.acl.RootProcessIO;
import ch.veltavan.ivy.process.io.acl.diagram.LayoutAdapter;
import ch.veltavan.ivy.process.model.memory.MemoryProcessCreator;
import ch.veltavan.ivy.process.model.memory.MemoryProcessCreators;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;

import java.util.Optional;

public class ZBasedProcessBuilder {

  private MemoryProcessFactory.MemoryProcessEnvironment env;

  public record Result(ch.veltavan.ivy.process.model.Process proc, MemoryProcessFactory.MemoryProcessEnvironment env){}
  
  public MemoryProcessFactory.MemoryProcessEnvironment getProcessEnvironment() {
    return this.env;
  }
  
  public ch.veltavan.ivy.process.model.Process build(MemoryProcessFactory.MemoryProcessEnvironment.Builder envBuilder,
          JsonProc.SchemaResult parsed) {
    env = readRoot(envBuilder, parsed.process());
    return toZBasedProcess(parsed);
  }

  private static MemoryProcessFactory.MemoryProcessEnvironment readRoot(
          MemoryProcessFactory.MemoryProcessEnvironment.Builder builder, ProcessSchema schema) {
    builder.guid(schema.getId());
    // dataClass is called only when the config names a data type; otherwise the builder is left as
    // it is.
    Optional.ofNullable(schema.getConfig().data)
      .map(QualifiedType::new)
      .ifPresent(builder::dataClass);
    builder.kind(schema.getKind());
    return MemoryProcessCreators.creatorZ().create(builder);
  }

  private ch.veltavan.ivy.process.model.Process toZBasedProcess(JsonProc.SchemaResult parsed) {
    MemoryProcessCreator creator = MemoryProcessCreators.creatorZ();
    ch.veltavan.ivy.process.model.Process internalized = creator.create(env);
    // These steps run in this order inside the callback passed to runInEnvironment with this
    // process and env. The root layout is applied only after buildModel has created the nodes.
    MemoryProcessFactory.runInEnvironment(internalized, env, () -> {
      creator.assignEnv(internalized, env);
      RootProcessIO.applyNodeAttrs(internalized, parsed.process());
      new ZBasedModelBuilder(parsed.state(), internalized).buildModel();
      LayoutAdapter.buildLayout(internalized.getDiagram(), parsed.process().getLayout());
    });
    return internalized;
  }
  
  /**
   * Each call uses a fresh builder, so the returned environment is the one created for this
   * process.
   */
  public static Result readToMemory(JsonProc.SchemaResult result, String processName) {
    MemoryProcessFactory.MemoryProcessEnvironment.Builder envBulder = MemoryProcessFactory.MemoryProcessEnvironment.create()
      .name(processName);
    ZBasedProcessBuilder zBuilder = new ZBasedProcessBuilder();
    ch.veltavan.ivy.process.model.Process instance = zBuilder.build(envBulder, result);
    return new Result(instance, zBuilder.getProcessEnvironment());
  }

}
