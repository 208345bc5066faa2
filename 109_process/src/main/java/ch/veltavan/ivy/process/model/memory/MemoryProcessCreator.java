/*
 * Builds in-memory processes from an environment, turns an environment builder into an
 * environment, and attaches an environment to an existing process.
 */
package ch.veltavan.ivy.process.model.memory;

import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory.MemoryProcessEnvironment;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory.MemoryProcessEnvironment.Builder;

/**
 * Can create an in memory instance of a {@link Process}
 */
public interface MemoryProcessCreator {

  Process create(MemoryProcessEnvironment env);

  MemoryProcessEnvironment create(Builder builder);

  void assignEnv(Process process, MemoryProcessEnvironment env);
}
