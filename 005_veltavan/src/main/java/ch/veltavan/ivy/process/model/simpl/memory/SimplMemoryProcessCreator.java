/*
 * Builds an in-memory process from the builder's guid, kind and data class, optionally fills it
 * with default content and wraps it in a MemoryProcessEnvironment; the second create reads the
 * process back from that environment's "process" entry, and assignEnv leaves the process
 * untouched.
 */
package ch.veltavan.ivy.process.model.simpl.memory;

import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.memory.MemoryProcessCreator;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory.MemoryProcessEnvironment;
import ch.veltavan.ivy.process.model.service.init.DefaultProcessContent;
import ch.veltavan.ivy.process.model.simpl.ProcessRootFactoryS;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;

public class SimplMemoryProcessCreator implements MemoryProcessCreator
{
  @Override
  public MemoryProcessEnvironment create(MemoryProcessEnvironment.Builder builder)
  {
    var schema = new ProcessSchema(builder.guid(), builder.kind());
    var process = ProcessRootFactoryS.rootProcess(schema);
    process.setDataType(builder.dataClass());
    // Without this flag the process keeps only its schema root and data type.
    if (builder.defaultContent())
    {
      new DefaultProcessContent(new ProcessCreationMappingParams()).fill(process);
    }
    return new MemoryProcessEnvironment(process);
  }

  @Override
  public ch.veltavan.ivy.process.model.Process create(MemoryProcessEnvironment env)
  {
    // A null entry is returned as null; a non-Process entry throws ClassCastException here.
    return (ch.veltavan.ivy.process.model.Process) env.getEnv("process");
  }

  @Override
  public void assignEnv(ch.veltavan.ivy.process.model.Process proc, MemoryProcessEnvironment env)
  {
    // nothing to assign
  }

}
