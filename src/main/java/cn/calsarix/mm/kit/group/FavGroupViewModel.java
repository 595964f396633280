/*
 * Lifecycle-scoped ViewModel that holds no state and defines no behavior beyond its no-argument
 * constructor.
 */
package cn.calsarix.mm.kit.group;

import androidx.lifecycle.ViewModel;

public class FavGroupViewModel extends ViewModel {

    public FavGroupViewModel() {
    }
}
