/*
 * Opens the user-info screen for the signed-in user, follows its QR code and self-info entries,
 * and reads back the QR image by decoding its pixels with ZXing, so the test checks the encoded
 * text rather than how the image looks. Each later screen is started from the intent the previous
 * one fired, and closeAll() clears them after the test.
 */
package cn.calsarix.mm.kit.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.user.SelfInfoActivity;
import cn.calsarix.mm.kit.user.UserInfoActivity;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    /** The text that the QR code on the screen holds. */
    static String scan(QRCodeActivity activity) throws Exception {
        // Assumes the image view holds a BitmapDrawable; any other drawable type fails the cast.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrCodeImageView)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies pixels row by row with a stride equal to the width, the packed ARGB layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void ownInfoShowsTheOwnQrCodeAndSelfInfo() throws Exception {
        String me = ChatTestSupport.signIn("13922220001");
        Intent intent = new Intent().putExtra("userInfo", ChatManager.Instance().getUserInfo(me, true));
        UserInfoActivity info = ChatTestSupport.start(UserInfoActivity.class, intent);
        // The chat button is hidden when the info shown is the viewer's own.
        assertEquals(android.view.View.GONE, info.findViewById(R.id.chatButton).getVisibility());

        click(info.findViewById(R.id.qrCodeTextView));
        // Under Robolectric the click only records the intent; the test starts the screen from it
        // itself.
        QRCodeActivity qrCode = ChatTestSupport.start(QRCodeActivity.class, shadowOf(info).getNextStartedActivity());
        assertEquals("二维码", qrCode.getTitle());
        // The code holds a scheme prefix followed by the user's id.
        assertEquals("wildfirechat://user/" + me, scan(qrCode));

        click(info.findViewById(R.id.selfInfoTextView));
        Intent self = shadowOf(info).getNextStartedActivity();
        assertEquals(SelfInfoActivity.class.getName(), self.getComponent().getClassName());
        assertEquals("个人信息", ChatTestSupport.start(SelfInfoActivity.class, self).getTitle());
    }
}
