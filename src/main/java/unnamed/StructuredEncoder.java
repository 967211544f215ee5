/*
 * Writes the elements of a structured value one at a time. Most calls take the structure's
 * descriptor, the element's index and the value. Some methods take a GeneratedDescriptor instead
 * of a SerialDescriptor. Nested values go through a KSerializer, and inline elements get their own
 * Encoder. endStructure receives the same descriptor.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

public interface StructuredEncoder{

    /**
     * The parameter order differs from the other methods: the value comes first, then the
     * position, then the descriptor.
     */
    public abstract void encodeIntElement( int value, int position, SerialDescriptor descriptor);
    public abstract void encodeCharElement(GeneratedDescriptor serialDesc, int index, char value);

    public void encodeDoubleElement(
        SerialDescriptor desc, int index, double value);
    
    public void endStructure(
        SerialDescriptor descriptor);

    public void encodeSerializableElement(
        SerialDescriptor desc,
        int index,
        KSerializer serializer,
        Object value);
        
    public abstract void encodeByteElement(GeneratedDescriptor serialDesc, int index, byte value);
    

    public void encodeFloatElement(
        SerialDescriptor desc, int index, float value);
    
    public void encodeLongElement(
        SerialDescriptor desc, int index, long value);

    
    public void encodeShortElement(
        GeneratedDescriptor serialDesc, int index, short value);
        
    

    public void encodeNullableSerializableElement(
        SerialDescriptor desc,
        int index,
        KSerializer serializer,
        Object value);
       
    public void encodeStringElement(SerialDescriptor serialDesc, int index, String value);

    /**
     * Writes nothing itself; it returns an Encoder to which the element's value at that index is
     * written.
     */
    public Encoder encodeInlineElement(
        GeneratedDescriptor serialDesc, int index);
        
    public abstract void encodeBooleanElement(SerialDescriptor descriptor, int index, boolean value);

    


    /**
     * By default, every element is reported as needing to be written, whatever its value; a null
     * descriptor throws NullPointerException.
     */
    default boolean shouldEncodeElementDefault(SerialDescriptor descriptor){
        descriptor.getClass();
        return true;
    }

}
