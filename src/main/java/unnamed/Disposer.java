/*
 * Undoes a registration; kind picks how target and argument are read. Kind 0 removes a Runnable
 * from a MainHandlerScheduler's handler. Any other kind passes target as a String and argument as
 * a Function1 to MulticastFileObserver.Companion.a.
 */
package unnamed;

import androidx.datastore.core.MulticastFileObserver;

import kotlin.jvm.functions.Function1;

public final class Disposer implements Disposable{
    /**
     * Decides the casts in dispose, so a mismatched target or argument fails with
     * ClassCastException only when dispose runs.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public Disposer(int kind, Object target, Object argument){
        this.kind=kind;
        this.target=target;
        this.argument=argument;
    }
    @Override
    public void dispose(){
        switch(kind){
        case 0:{
            MainHandlerScheduler scheduler=(MainHandlerScheduler)target;
            Runnable callback=(Runnable)argument;
            scheduler.handler.removeCallbacks(callback);
            return;
        }
        default:{           
            MulticastFileObserver.Companion.a((String)target, (Function1)argument);
            break;
        }
        }
        
    }
}
