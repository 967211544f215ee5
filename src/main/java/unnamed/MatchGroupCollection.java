/*
 * A read-only collection view whose kind chooses the source. With kind 0 it exposes the values of
 * a BaseMap. With any other kind it exposes the groups of a regex match result: the whole match at
 * index 0 plus each capture group. Size, membership, emptiness and iteration all switch on kind in
 * the same way, and getGroup builds each match group.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

import kotlin.ranges.IntRange;
import kotlin.text.MatchGroup;

public final class MatchGroupCollection extends BaseCollection{
    public final int kind;
    public final Object source;

    public MatchGroupCollection(Object source, int kind){
        super(0);
        this.kind=kind;
        this.source=source;
    }

    @Override
    public boolean contains(Object value){
        switch(kind){
        case 0:
            // Membership is whatever the map's containsValue reports.
            return ((BaseMap)source).containsValue(value);

        default:
            // Null and anything that is not a MatchGroup are never contained; MatchGroups fall
            // through to the superclass check.
            return (value==null?false:!(value instanceof MatchGroup))?false:super.contains((MatchGroup)value);
        }
    }

    @Override
    public int getSize(){
        switch(kind){
        case 0:
            return ((BaseMap)source).size();
        
        default:
            // groupCount() leaves out group 0, hence +1; a pattern with two capture groups gives
            // size 3.
            return ((RegexMatchResult)source).matcher.groupCount()+1;
        } 
    }

    @Override
    public boolean isEmpty(){
        switch(kind){
        case 1:
            // A match result always has group 0, so this kind is never empty.
            return false;

        default:
            return super.isEmpty();
        }  
    }

    @Override
    public Iterator iterator(){
        switch(kind){
        case 0:{
            Iterator<Map.Entry<Object, Object>> entries = ((BaseMap)source).entrySet().iterator();
            return new EntryIterator(entries,1);
        }

        default:{
            // Yields one element per group index from 0 through size-1, each produced by the
            // CallbackFunction bound to this collection.
            return new SequenceIterator(new MappedSequence(new IterableSequence(new IntRange(0, this.size()-1, 1), 1), new CallbackFunction(this,19)));
        }
        }
    }

    public MatchGroup getGroup(int index){
        Matcher matcher = ((RegexMatchResult)source).matcher;
        IntRange range = RangeUtils.until(matcher.start(index),matcher.end(index));
        // A negative b in the range means no group value exists; Matcher reports -1 for a group
        // that did not take part, and such a group gives null.
        if(range.b>=0){
            String value = matcher.group(index);

            return new MatchGroup(Objects.requireNonNull(value), range);
        }

        return null;
    }
}
