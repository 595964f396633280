package cn.calsarix.mm.kit;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide generate GlideApp and GlideRequest in this package.
 */
@GlideModule
public class WfcGlideModule extends AppGlideModule {
}
