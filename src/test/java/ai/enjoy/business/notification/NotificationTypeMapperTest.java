/*
 * Parses one notification JSON for every NotificationType through NotificationTypeMapper and
 * checks how its params are typed. A type that has a params class, other than the unknown type,
 * gets an instance of exactly that class. When that class is a NotificationContent, the instance
 * also carries the outer type and the notificationId. Every other type keeps its params as a raw
 * JsonElement, as do params whose JSON shape doesn't fit the class.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.notification.base.NotificationMessage;
import ai.enjoy.business.notification.base.NotificationType;
import ai.enjoy.business.notification.handler.NotificationTypeMapper;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationTypeMapperTest {

    @Test
    public void eachTypeReadsItsParamsIntoItsClassAndTheRestStaysRawJson() {
        for (NotificationType type : NotificationType.values()) {
            // notificationId is the JSON number 5, which content classes must read back as the
            // Long 5; params is an empty object so any class can be built from it.
            NotificationMessage<?> message = NotificationTypeMapper.parse(
                    "{\"notificationType\":\"" + type.getValue() + "\",\"notificationId\":5,\"status\":\"waiting\",\"params\":{}}");
            assertEquals(type, message.getNotificationType());
            Object params = message.getParams();
            if (type.hasParamsClass() && !type.isUnknown()) {
                // assertSame compares the Class objects themselves; the constant's name as message
                // tells which type failed.
                assertSame(type.name(), type.getParamsClass(), params.getClass());
                if (params instanceof NotificationContent) {
                    assertEquals(type, ((NotificationContent) params).getNotificationType());
                    assertEquals(Long.valueOf(5), ((NotificationContent) params).getBaseNotificationId());
                }
            } else {
                assertTrue(type.name(), params instanceof JsonElement);
            }
        }
        // params that don't fit their class stay raw; a type string is matched exactly
        assertTrue(NotificationTypeMapper.parse("{\"notificationType\":\"PHOTO_NEW\",\"params\":[1]}").getParams() instanceof JsonElement);
        // A lower-case spelling of a type string still parses, but it maps to UNKNOWN because
        // matching is exact.
        assertEquals(NotificationType.UNKNOWN, NotificationTypeMapper.parse("{\"notificationType\":\"photo_new\"}").getNotificationType());
    }
}
