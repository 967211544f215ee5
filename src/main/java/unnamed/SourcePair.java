/*
 * An immutable pair of a SourceElement and a SourceContext, both required to be non-null.
 */
package unnamed;

public final class SourcePair{

    public final SourceElement first;
    public final SourceContext second;

    

    public SourcePair(SourceElement first, SourceContext second,int variant){
        
        
        // getClass() makes a null argument throw NullPointerException before any field is set.
        first.getClass();
        second.getClass();
        switch(variant){
        case 1:
             this.first = first;
             this.second = second;
             return;
        default:
            this.first = first;
            this.second = second;
            return;
        }

    
    }

}
