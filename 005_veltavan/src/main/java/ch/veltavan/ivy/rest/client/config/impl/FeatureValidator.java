/*
 * Checks one configured REST feature class and returns a warning text, or empty when the feature
 * is acceptable. Class names in KnownRestFeatures.ALL pass at once, and with no class index every
 * feature passes. Otherwise the class must be found in the index, have a default constructor, and
 * implement one of the JAX-RS extension interfaces. The checks run in that order, so only the
 * first failure is reported.
 */
package ch.veltavan.ivy.rest.client.config.impl;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.rest.client.config.internal.KnownRestFeatures;
import ch.veltavan.ivy.rest.client.config.restricted.IRestFeature;

import jakarta.ws.rs.core.Feature;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;
import jakarta.ws.rs.ext.ParamConverterProvider;
import jakarta.ws.rs.ext.ReaderInterceptor;
import jakarta.ws.rs.ext.WriterInterceptor;

import java.util.List;
import java.util.Optional;

class FeatureValidator {
  private final JavaIndex javaIndex;

  FeatureValidator(JavaIndex javaIndex) {
    this.javaIndex = javaIndex;
  }

  /**
   * Returns a message naming the feature class when a check fails, and an empty Optional when the
   * feature is accepted.
   */
  Optional<String> validate(IRestFeature feature) {
    if (KnownRestFeatures.ALL.contains(feature.getClazz())) {
      return Optional.empty();
    }

    if (javaIndex == null) {
      // No scope defined -> Assume that the feature would be available on runtime...
      return Optional.empty();
    }

    Optional<JavaClassInfo> info = javaIndex.findClass(JavaClassName.of(feature.getClazz()));
    if (info.isEmpty()) {
      return Optional.of("RestClient feature class '" + feature.getClazz() + "' is not accessible");
    }

    var classInfo = info.get();
    if (!classInfo.hasDefaultConstructor()) {
      return Optional.of("RestClient feature '" + feature.getClazz()
              + "' has no accessible default constructor");
    }
    // One match is enough, so a class implementing only ExceptionMapper passes just like a full
    // Feature.
    if (JAX_RS_EXTENSIONS.stream().noneMatch(classInfo::implementsInterface)) {
      return Optional.of("RestClient feature '" + feature.getClazz()
              + "' is not an implementation of a JAX-RS component interface");
    }

    return Optional.empty();
  }

  /**
   * The seven JAX-RS extension interfaces that a custom feature class may implement.
   */
  private static List<JavaClassName> JAX_RS_EXTENSIONS = List.of(
          JavaClassName.ofClass(Feature.class),
          JavaClassName.ofClass(MessageBodyReader.class),
          JavaClassName.ofClass(MessageBodyWriter.class),
          JavaClassName.ofClass(ParamConverterProvider.class),
          JavaClassName.ofClass(ExceptionMapper.class),
          JavaClassName.ofClass(ReaderInterceptor.class),
          JavaClassName.ofClass(WriterInterceptor.class));
}
