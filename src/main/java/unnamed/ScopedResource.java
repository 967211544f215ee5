/*
 * A Closeable tying a resource key to its owner and a callback. close() runs whatever onClose
 * holds at that moment. The action starts as DeferredAction(9) and can be replaced, because the
 * field is mutable.
 */
package unnamed;

import java.io.Closeable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ScopedResource implements Closeable{
    

    @Override
    public void close(){
        onClose.invoke();
    }

    public final Object key;
    public Function0 onClose;
    public final Function1 callback;

    public  ScopedResource(ResourceOwner owner, Object resource, Function1 callback){
        
        // getClass() makes a null owner or resource throw NullPointerException; the callback is
        // not checked.
        owner.getClass();
        resource.getClass();
        
        
        this.owner = owner;
        this.key = resource;
        this.callback = callback;
        this.onClose = new DeferredAction(9);
    }
    public final ResourceOwner owner;
}
