/*
 * Converts cache settings between the CacheConfig model and a serialized Anything structure keyed
 * by CacheKey names. For reading, an instance wraps the parsed structure and read() derives the
 * mode, the scope and two artifacts (group and entry), each from a name key and two time keys. For
 * writing, the static toAspect fills a new structure with the same keys and returns its string
 * form. Absent keys default to DO_NOT_CACHE, APPLICATION scope and empty scripts, so an empty
 * structure still yields a complete config.
 */
package ch.veltavan.ivy.process.acl.element.activity.value;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.process.model.element.activity.service.BackgroundOperationLegacyService.CacheKey;
import ch.veltavan.ivy.process.model.element.activity.value.CacheArtifact;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig.Mode;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig.Scope;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import org.apache.commons.lang3.StringUtils;

public class CacheConfigConverter {
  /**
   * A lifetime of "0" means no lifetime. toLifetime writes it for non-lifetime artifacts, and
   * readArtifact treats it as absent.
   */
  private static final String ZERO = "0";

  private Anything cacheConfig;
  
  public CacheConfigConverter(String rawAnythingConfig) {
    // Parses the raw aspect text into an Anything and then delegates to the other constructor.
    this(Anything.read(rawAnythingConfig));
  }
  
  public CacheConfigConverter(Anything cacheConfig) {
    this.cacheConfig = cacheConfig;
  }

  public CacheConfig read() {
    // The group artifact is read from the GROUP, INVALIDATION_TIME_GROUP and LIFETIME_GROUP keys.
    // The entry artifact is read from IDENTIFIER and the two entry time keys.
    return new CacheConfig(readMode(), readScope(), 
            readArtifact(readScript(CacheKey.GROUP), readScript(CacheKey.INVALIDATION_TIME_GROUP), readScript(CacheKey.LIFETIME_GROUP)),
            readArtifact(readScript(CacheKey.IDENTIFIER), readScript(CacheKey.INVALIDATION_TIME_ENTRY), readScript(CacheKey.LIFETIME_ENTRY)));
  }
  
  private Mode readMode() {
    // The CACHE flag is checked first, so a structure with both flags true reads as CACHE. A
    // structure with neither flag, or with missing flags, reads as DO_NOT_CACHE.
    if (read(CacheKey.CACHE).asBoolean(false)) {
      return Mode.CACHE;
    } else if (read(CacheKey.INVALIDATION).asBoolean(false)) {
      return Mode.INVALIDATE_CACHE;
    }
    return Mode.DO_NOT_CACHE;
  }
  
  private Scope readScope() {
    // Scope is stored as an enum ordinal, and a missing key defaults to APPLICATION's ordinal.
    // Reordering the Scope constants would change what stored values mean.
    int cacheOrdinal = read(CacheKey.SCOPE).asInt(Scope.APPLICATION.ordinal());
    // Maps the stored ordinal back to a constant. An ordinal that matches no constant, for example
    // -1, falls through to APPLICATION.
    for (Scope scope : Scope.values()) {
      if (scope.ordinal() == cacheOrdinal) {
        return scope;
      }
    }
    return Scope.APPLICATION;
  }
  
  private CacheArtifact readArtifact(IvyScriptExpression name, IvyScriptExpression fixed, IvyScriptExpression lifetime) {
    // A fixed invalidation time takes priority, so an artifact with both a fixed time and a
    // lifetime reads as FIXED_TIME.
    if (fixed.isNotEmpty()) {
      return new CacheArtifact(name, CacheArtifact.Invalidation.FIXED_TIME, fixed);
    } 
    // A lifetime of exactly "0" is skipped. For example, a fixed time of "" with a lifetime of "0"
    // yields NONE with an EMPTY expression.
    if (lifetime.isNotEmpty() && !lifetime.getRawExpression().equals(ZERO)) {
      return new CacheArtifact(name, CacheArtifact.Invalidation.LIFETIME, lifetime);
    }
    return new CacheArtifact(name, CacheArtifact.Invalidation.NONE, IvyScriptExpression.EMPTY);
  }
  
  private Anything read(CacheKey key) {
    return cacheConfig.get(key.get());
  }
  
  private IvyScriptExpression readScript(CacheKey key) {
    // A missing key reads as "", so every artifact field gets an empty expression rather than
    // null.
    return new IvyScriptExpression(read(key).asString(""));
  }
  
  /**
   * Writes the mode as two booleans, the scope as an ordinal, and each artifact as a name plus a
   * fixed-time key and a lifetime key, using the keys read() looks up.
   */
  public static String toAspect(CacheConfig cacheConfig) {
    Anything anything = new Anything();
    writeMode(anything, cacheConfig.getMode());
    writeScope(anything, cacheConfig.getScope());
    writeGroup(anything, cacheConfig.getGroup());
    writeEntry(anything, cacheConfig.getEntry());
    return anything.toString();
  }
  
  private static void writeMode(Anything anything, Mode mode) {
    // Both flags are always written, and DO_NOT_CACHE stores both as false.
    anything.put(CacheKey.CACHE.get(), mode == CacheConfig.Mode.CACHE);
    anything.put(CacheKey.INVALIDATION.get(), mode == CacheConfig.Mode.INVALIDATE_CACHE);
  }
  
  private static void writeScope(Anything anything, Scope scope) {
    anything.put(CacheKey.SCOPE.get(), scope.ordinal());
  }
  
  private static void writeGroup(Anything anything, CacheArtifact artifact) {
    anything.put(CacheKey.GROUP.get(), artifact.getName().getRawExpression());
    anything.put(CacheKey.INVALIDATION_TIME_GROUP.get(), toInvalidationTime(artifact));
    anything.put(CacheKey.LIFETIME_GROUP.get(), toLifetime(artifact));
  }
  
  private static void writeEntry(Anything anything, CacheArtifact artifact) {
    anything.put(CacheKey.IDENTIFIER.get(), artifact.getName().getRawExpression());
    anything.put(CacheKey.INVALIDATION_TIME_ENTRY.get(), toInvalidationTime(artifact));
    anything.put(CacheKey.LIFETIME_ENTRY.get(), toLifetime(artifact));
  }

  private static String toInvalidationTime(CacheArtifact artifact) {
    // Artifacts that are not FIXED_TIME store an empty fixed time, so readArtifact does not take
    // the fixed-time branch for them.
    if (artifact.getInvalidation() != CacheArtifact.Invalidation.FIXED_TIME) {
      return "";
    }
    
    String invalidationTime = artifact.getInvalidationTime().getRawExpression();
    // A blank fixed time such as "  " is stored as "", so the artifact reads back as LIFETIME or
    // NONE instead.
    if (StringUtils.isBlank(invalidationTime)) {
      return "";
    }
    return invalidationTime;
  }

  private static String toLifetime(CacheArtifact artifact) {
    // Artifacts that are not LIFETIME, and blank lifetimes, are stored as "0", which readArtifact
    // skips.
    if (artifact.getInvalidation() != CacheArtifact.Invalidation.LIFETIME) {
      return ZERO;
    }
    
    // LIFETIME and FIXED_TIME artifacts both keep their expression in getInvalidationTime; only
    // the key it is written to differs.
    String lifetime = artifact.getInvalidationTime().getRawExpression();
    if (StringUtils.isBlank(lifetime)) {
      return ZERO;
    }
    return lifetime;
  }
  
}
