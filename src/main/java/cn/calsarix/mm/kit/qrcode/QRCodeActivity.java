/*
 * Shows a QR code for the string in extra "content", under the title from extra "title", with the
 * image at extra "logoUrl" loaded over it. The code is drawn on the device by encoding the string
 * into a 480 by 480 bit matrix and turning that matrix into a bitmap. Only the logo is loaded
 * through Glide.
 */
package cn.calsarix.mm.kit.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;

/**
 * A QR code of the content (extra "content"), with the logo (extra "logoUrl") in its middle under the title.
 */
public class QRCodeActivity extends WfcBaseActivity {
    private static final int SIZE = 480;

    /**
     * Callers build the intent here, so its three extra keys match the ones afterViews reads.
     */
    public static Intent buildQRCodeIntent(Context context, String title, String logoUrl, String content) {
        return new Intent(context, QRCodeActivity.class).putExtra("title", title).putExtra("logoUrl", logoUrl)
                .putExtra("content", content);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle(getIntent().getStringExtra("title"));
        ((ImageView) findViewById(R.id.qrCodeImageView)).setImageBitmap(encode(getIntent().getStringExtra("content")));
        // The default header shows while the logo loads and stays if loading fails.
        Glide.with(this).load(getIntent().getStringExtra("logoUrl")).placeholder(R.mipmap.default_header)
                .error(R.mipmap.default_header).into((ImageView) findViewById(R.id.logoImageView));
    }

    /**
     * Fills the pixels row by row, so module (x, y) lands at index y * SIZE + x; for x = 3 and y =
     * 2 that is 963. An encoding failure returns null, which leaves the image view empty.
     */
    private static Bitmap encode(String content) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }
}
