/*
 * Checks, under Robolectric, that the notification service stays out of the foreground by default.
 * With the boolean "daoAll" set in the "config" preferences, the service stores itself in its
 * static field and shows an ongoing foreground notification. Calling its clear method then takes
 * it out of the foreground.
 */
package cn.calsarix.mm.app.audioheler.tsasr.service;

import android.app.Notification;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void daoAllKeepsTheAssistantInTheForegroundUntilItIsTurnedOff() {
        // This first service starts before the preference is written, so it shows the default
        // case: no foreground notification at all.
        ServiceController<NotificationService> off = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        assertNull(shadowOf(off.get()).getLastForegroundNotification());

        // commit writes synchronously, so the value is already stored when the next service is
        // created and started.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("daoAll", true).commit();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        assertSame(service, NotificationService.service);
        ShadowService shadow = shadowOf(service);
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals("小导在后台运行", notification.extras.getString(Notification.EXTRA_TITLE));
        // flags holds several bits, so the ongoing bit is tested with a mask rather than by
        // equality.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Called through the static field, which the assertSame above proved is the same instance
        // whose shadow is checked next.
        NotificationService.service.onClearNotify();
        assertTrue(shadow.isForegroundStopped());
    }
}
