/*
 * Wraps a view's earlier click listener. It calls that listener first, then logs the click through
 * ClickEventLogger using the event mapping, the parent view and the clicked view. Both views are
 * held through weak references, so this listener does not keep them alive.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public final class SafeClickListener implements View.OnClickListener{

    public EventBinding mapping;
    public WeakReference viewRef;
    public WeakReference parentRef;
    public View.OnClickListener originalListener;
    public boolean applied;

    @Override
    public void onClick(View view){
        View parent;
        View child;
        // When this listener is disabled, nothing runs, including the original listener.
        if(!CrashShield.disabledObjects.contains(this)){
            try{
                view.getClass();
                View.OnClickListener listener = this.originalListener;

                if(listener !=null){
                    // The original listener runs inside the try, so its throwables are also routed
                    // to CrashShield.
                    listener.onClick(view);
                }

                // Either reference may have been cleared; logging is then skipped, but the
                // original listener has already run.
                parent = (View)this.parentRef.get();
                child = (View)this.viewRef.get();

                if(parent!=null){
                    if(child!=null){
                        EventBinding mapping = this.mapping;
                        mapping.getClass();
                        ClickEventLogger.logClick(mapping, parent, child);
                    }
                }
               
            }
            catch(Throwable throwable){
                CrashShield.handleThrowable(this, throwable);
            }
        }
    }
}
