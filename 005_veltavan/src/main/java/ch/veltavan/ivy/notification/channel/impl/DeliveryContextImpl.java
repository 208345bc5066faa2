/*
 * Wraps a batch of notification deliveries for one channel run and settles their outcome. create
 * wraps each NotificationDelivery in a DeliveryImpl, and the channel may mark single deliveries
 * itself. Afterwards error() or delivered() applies a blanket result only to deliveries without an
 * explicit result and returns the resulting counts.
 */
package ch.veltavan.ivy.notification.channel.impl;

import ch.veltavan.ivy.notification.channel.spi.Delivery;
import ch.veltavan.ivy.notification.channel.spi.DeliveryContext;
import ch.veltavan.ivy.notification.delivery.NotificationDelivery;
import ch.veltavan.ivy.security.ISecurityContext;

import java.time.Instant;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public record DeliveryContextImpl(ISecurityContext securityContext, List<Delivery> deliveries)
        implements DeliveryContext {

        public static record Stats(long delivered, long errors) {}

        public static DeliveryContextImpl create(ISecurityContext securityContext, List<NotificationDelivery> deliveries) {
          List<Delivery> delivers = deliveries.stream()
              .map(DeliveryImpl::new)
              .map(Delivery.class::cast)
              .toList();
          return new DeliveryContextImpl(securityContext, delivers);
        }

        public Stats error(Exception error, Instant timeout) {
          deliveriesWithNoExplicitResult()
            .forEach(delivery -> delivery.failed(error.getMessage(), timeout));
          return stats();
        }

        public Stats delivered() {
          deliveriesWithNoExplicitResult()
            .forEach(DeliveryImpl::delivered);
          return stats();
        }

        /**
         * Counts deliveries in the DELIVERED state and treats every other delivery as an error, so
         * 3 deliveries with 2 delivered give Stats(2, 1).
         */
        private Stats stats() {
          long delivered = deliveries.stream()
              .map(DeliveryImpl.class::cast)
              .filter(DeliveryImpl::isDelivered)
              .count();
          long errors = deliveries.size() - delivered;
          return new Stats(delivered, errors);
        }

        /**
         * The cast relies on the list holding DeliveryImpl objects, as create builds it; a record
         * built directly with other Delivery types would fail here.
         */
        private Stream<DeliveryImpl> deliveriesWithNoExplicitResult() {
          return deliveries.stream()
            .map(DeliveryImpl.class::cast)
            .filter(Predicate.not(DeliveryImpl::hasExplicitResult));
        }
}
