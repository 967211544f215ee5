/*
 * Observable Boolean property that pushes each new value to every presenter in the shared group,
 * so the group's toggles follow the latest value.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.reflect.KProperty;

public final class BooleanStateObserver extends ObservableDelegate {
    public final TogglePresenterGroup group;

    public BooleanStateObserver(Boolean initialValue, TogglePresenterGroup group) {
        super(initialValue);
        this.group = group;
    }

    @Override
    public final void afterChange(KProperty property, Object oldValue, Object newValue) {
        boolean isChecked = (Boolean) newValue;
        // Reassigning the current value returns early and leaves the presenters untouched.
        if (((Boolean) oldValue).booleanValue() == isChecked) return;
        for (TogglePresenter presenter : (ArrayList<TogglePresenter>) this.group.presenters) {
            if (presenter.getCurrentState() == isChecked) continue;
            presenter.setCurrentState(isChecked);
        }
    }
}
