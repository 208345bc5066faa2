/*
 * Resolves "file:" expressions by reading the whole local file as the value. The evaluator strips
 * the prefix first, so the path arrives here without it.
 */
package ch.veltavan.ivy.configuration.resolver.impl;

import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.resolver.ResolverContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple file resolver for local files.
 */
public final class FileResolver implements ExpressionResolver
{
  private final Logger LOG = Logger.getLogger(FileResolver.class.getName());

  @Override
  public String prefix()
  {
    return "file:";
  }

  @Override
  public Result evaluate(ResolverContext ctx, String expression)
  {
    var path = Path.of(expression);
    try
    {
      return Result.of(Files.readString(path));
    }
    catch (IOException ex)
    {
      // Read failures are logged only at FINEST, so they stay silent at default log levels.
      LOG.log(Level.FINEST, "Could not read path " + expression, ex);
    }
    // EMPTY carries a null value, so the evaluator tries the next matching resolver or leaves the
    // expression text unchanged.
    return Result.EMPTY;
  }
}
