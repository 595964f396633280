/*
 * Keeps a lazily created shared instance that holds one DynamicFragment reference. Callers
 * register the fragment with setDynamicFragment and later read it back through getInstance().
 */
package cn.calsarix.mm.app.main.dynamic.controller;

import cn.calsarix.mm.app.main.dynamic.DynamicFragment;

public class DynamicFragController {

    private DynamicFragment dynamicFragment;
    private static DynamicFragController controller;

    public static DynamicFragController getInstance() {
        if (controller == null) {
            controller = new DynamicFragController();
        }
        return controller;
    }

    /**
     * Returns null until setDynamicFragment has been called.
     */
    public DynamicFragment getDynamicFragment() {
        return dynamicFragment;
    }

    public void setDynamicFragment(DynamicFragment dynamicFragment) {
        this.dynamicFragment = dynamicFragment;
    }
}
