package cn.calsarix.mm.kit;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

/**
 * View models that live as long as the app, one of each class, shared by every screen.
 */
public class WfcUIKit {
    private static final ViewModelProvider appScope =
            new ViewModelProvider(new ViewModelStore(), new ViewModelProvider.NewInstanceFactory());

    public static <T extends ViewModel> T getAppScopeViewModel(Class<T> modelClass) {
        return appScope.get(modelClass);
    }
}
