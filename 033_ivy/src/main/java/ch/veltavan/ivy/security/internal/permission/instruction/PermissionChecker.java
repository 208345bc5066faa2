/*
 * Enforces the rule text from a PermissionCheck annotation against an object. Each distinct
 * annotation is parsed once into an instruction tree and cached. Every check then builds a fresh
 * PermissionInstructionContext and runs the tree on it. When the tree evaluates false and checks
 * are required, a PermissionDeniedException is thrown.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.PermissionDeniedException;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckDisabler;
import ch.veltavan.log.Logger;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import java_cup.runtime.Symbol;

public class PermissionChecker
{
  private static final Logger LOGGER = Logger.getPackageLogger(PermissionChecker.class);
  
  /**
   * Cache of parsed trees keyed by annotation instance, shared across threads; trees hold only
   * final fields, so they are reused for every later check.
   */
  private final ConcurrentMap<PermissionCheck, IPermissionInstruction> permissionRules = new ConcurrentHashMap<>();
  private final SecurityManager securityManager;
  
  public PermissionChecker(SecurityManager securityManager)
  {
    this.securityManager = securityManager;
  }
  
  public void checkPermission(IAuthorisable authorisable, Method method, IPersistentTransaction tx)
  {
    // Only an annotation declared directly on this Method object is read; without one, the call
    // fails before any rule is parsed.
    PermissionCheck permissionCheck = method.getDeclaredAnnotation(PermissionCheck.class);
    if (permissionCheck==null)
    {
      throw new IllegalStateException("Method must be annotated with "+PermissionCheck.class.getName());
    }
    checkPermissionRule(authorisable, permissionCheck, method.toString(), tx);
  }

  public void checkPermissionRule(IAuthorisable authorisable, PermissionCheck permissionCheck, String methodSignature, IPersistentTransaction tx)
  {
    // The cached tree is combined with a new context per call, so attribute and security lookups
    // are cached only for the duration of this one check.
    IPermissionInstruction permissionRule = getPermissionRule(permissionCheck, tx);
    PermissionInstructionContext context = new PermissionInstructionContext(securityManager, authorisable, tx);
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Check permission rule ''{0}'' for method ''{1}''", new Object[] {permissionCheck.value(), methodSignature});
    }
    // The rule is always evaluated, even when checks are disabled, so exceptions from evaluation
    // still reach the caller.
    if (permissionRule.execute(context))
    {
      return;
    }
    // A failed rule is tolerated only when PermissionCheckDisabler reports that checks are not
    // required; otherwise the denial is thrown with the method signature and rule text.
    if (!PermissionCheckDisabler.isPermissionCheckRequired())
    {
      return;
    }
    throw new PermissionDeniedException(securityManager.getCurrentExecutionContext(), methodSignature, permissionCheck.value());
  }

  private IPermissionInstruction getPermissionRule(PermissionCheck permissionCheck, IPersistentTransaction tx)
  {
    // Parses on first use only. The transaction given to the parser is the one from the first
    // check for that annotation. If parsing throws, computeIfAbsent stores nothing, so the next
    // check tries again.
    return permissionRules.computeIfAbsent(permissionCheck, p -> parsePermissionRule(p.value(), tx));
  }

  private IPermissionInstruction parsePermissionRule(String permissionRule, IPersistentTransaction tx)
  {
    Parser parser = new Parser(new Scanner(new StringReader(permissionRule)));
    try
    {
      // These parser fields must be set before parse runs.
      parser.securityManager = this.securityManager;
      parser.tx = tx;
      
      Symbol symbol = parser.parse();
      // The parse result's value is the root of the instruction tree; any exception, including a
      // failed cast, is wrapped in PersistencyException carrying the rule text.
      return (IPermissionInstruction)symbol.value;
    }
    catch (Exception ex)
    {
      throw new PersistencyException("Could not parse permission rule: "+permissionRule, ex);
    }
  }
}
