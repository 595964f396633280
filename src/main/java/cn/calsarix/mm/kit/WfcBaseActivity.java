package cn.calsarix.mm.kit;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.calsarix.mm.R;

/**
 * Base of the app's screens: a toolbar above the screen's own layout, bound by ButterKnife.
 * Hooks run in this order: beforeViews, contentLayout (inflated), afterViews; menu and afterMenus
 * when the options menu is created.
 */
public abstract class WfcBaseActivity extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeViews();
        setContentView(R.layout.activity_base);
        LayoutInflater.from(this).inflate(contentLayout(), (ViewGroup) findViewById(R.id.contentContainer), true);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        afterViews();
    }

    protected abstract int contentLayout();

    protected void beforeViews() {
    }

    protected void afterViews() {
    }

    /**
     * @return the menu resource of this screen, 0 for none
     */
    protected int menu() {
        return 0;
    }

    protected void afterMenus(Menu menu) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu() != 0) {
            getMenuInflater().inflate(menu(), menu);
        }
        afterMenus(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Lays the screen out under a transparent status bar.
     */
    public void setHeader() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setToolbarHidden(int visibility) {
        toolbar.setVisibility(visibility);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * @return whether every permission is granted already
     */
    public boolean checkPermission(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
