package ch.veltavan.ivyprocess.data.persistence.generator.schema;

import java.util.List;

/**
 * Outcome of a schema generation: the DDL script and the errors that occurred.
 *
 * @param script the generated DDL statements, separated by ';'
 * @param throwables the errors of the generation, empty if it succeeded
 */
public record Result(String script, List<Throwable> throwables)
{
}
