/*
 * Drives the profile screen end to end. A test image is copied into the app's files directory and
 * exposed through a one-file media provider, so the image picker finds exactly one picture.
 * Completing with only a name is refused. Picking the picture uploads it and sets the user's
 * portrait to a URL the server serves. Completing again finishes the activity and saves the
 * display name.
 */
package cn.calsarix.mm.app.login;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.lqr.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import cn.calsarix.mm.R;
import cn.calsarix.mm.TestSupport;
import cn.calsarix.mm.app.main.mine.SignIn;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeMsgActivityTest {

    /** Taps 完成 in the toolbar. */
    private static void complete(ChangeMsgActivity activity) {
        // Idles the main looper first so work posted during setup has run before the menu action
        // is performed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getToolbar().getMenu().performIdentifierAction(R.id.complete, 0);
    }

    @Test
    public void picksAPortraitFromTheDeviceAndSetsItAndTheName() throws Exception {
        // The returned user id is used at the end to read the user's info back from the chat
        // client.
        String uid = SignIn.as("13811110005");
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        // The image is read from the root of the test classpath; try-with-resources closes both
        // streams even if the copy fails.
        try (InputStream in = getClass().getResourceAsStream("/me.png"); FileOutputStream out = new FileOutputStream(picture)) {
            out.write(in.readAllBytes());
        }
        // The path must be set before the provider is registered under the "media" authority,
        // because the provider serves that one file.
        TestSupport.OneFileMediaStore.path = picture.getPath();
        Robolectric.setupContentProvider(TestSupport.OneFileMediaStore.class, "media");
        ChangeMsgActivity activity = Robolectric.buildActivity(ChangeMsgActivity.class).setup().get();

        activity.nameEdit.setText("小周");
        // At this point a name is set but no portrait has been picked, so completing must fail
        // with the toast.
        complete(activity);
        assertEquals("请先选择头像", ShadowToast.getTextOfLatestToast());

        click(activity.headIv);
        // Tapping the portrait starts the picker for a result; its intent is reused below so the
        // picker is built with the same extras.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ActivityController<ImageGridActivity> picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup();
        GridView grid = (GridView) shadowOf(picker.get()).getContentView();
        // Exactly one cell, because the media provider returns the single copied file.
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        assertTrue(picker.get().isFinishing());
        // The picker's result code and data are handed to the activity by hand, with request code
        // 100.
        activity.onActivityResult(100, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());

        // The upload runs asynchronously, so the test polls until the success toast appears.
        waitFor(() -> "更新头像成功".equals(ShadowToast.getTextOfLatestToast()));
        UserInfo me = ChatManager.Instance().getUserInfo(uid, true);
        byte[] served;
        // Downloading from the portrait URL proves the uploaded file is really served, not just
        // that a URL was stored.
        try (InputStream in = new URL(me.portrait).openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(me.portrait.startsWith("https://app.chat-service.example:8888/im/file?id="));
        assertTrue(served.length > 0);

        // The second completion now has both a name and a portrait, so it should succeed and
        // finish the activity.
        complete(activity);
        waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小周", ChatManager.Instance().getUserInfo(uid, true).displayName);
    }
}
