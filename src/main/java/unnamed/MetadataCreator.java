/*
 * A Parcelable.Creator that rebuilds one of several media metadata objects from a Parcel, chosen
 * by its type code. newArray uses the same mapping for typed arrays. Codes 0 to 4 map to an ID3
 * text frame, a SCTE-35 time signal, an ID3 URL frame, a Vorbis comment and a FLAC Vorbis comment.
 * Any other code yields a WrappedParcelable.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.ads.internal.util.parcelable.WrappedParcelable;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame;
import com.google.android.exoplayer2.metadata.scte35.TimeSignalCommand;
import com.google.android.exoplayer2.metadata.vorbis.VorbisComment;

public final class MetadataCreator implements Parcelable.Creator{
    /**
     * Both methods must switch on the same code so created objects and arrays match; an unknown
     * code falls to WrappedParcelable.
     */
    public final int type;

    public MetadataCreator(int type){
        this.type=type;
    }

    @Override
    public Object createFromParcel(Parcel parcel){
        switch(type){
        case 0:
            // Fields must be read in the order they were written: id, description, then the value
            // array.
            String id = parcel.readString();
            // getClass() makes a null id throw NullPointerException; the description alone may be
            // null.
            id.getClass();
            String description = parcel.readString();
            String[] values = parcel.createStringArray();
            // A null value array throws here as well.
            values.getClass();
            return new TextInformationFrame(id, description, ListFactory.copyOf(values));
        
        case 1:
            // The two longs are read in write order and passed as first and second.
            long first = parcel.readLong();
            long second = parcel.readLong();
            return new TimeSignalCommand(first, second);
        
        case 2:
            // This type and the ones below read their own fields through their Parcel
            // constructors.
            return new UrlLinkFrame(parcel);
        
        case 3:
            return new VorbisComment(parcel);
        
        case 4:
            return new com.google.android.exoplayer2.metadata.flac.VorbisComment(parcel);
        
        default:
            return new WrappedParcelable(parcel);
        } 
    }

    @Override
    public Object[] newArray(int size){
        switch(type){
        case 0:
            return new TextInformationFrame[size];
        
        case 1:
            return new TimeSignalCommand[size];
        
        case 2:
            return new UrlLinkFrame[size];
        
        case 3:
            return new VorbisComment[size];
        
        case 4:
            return new com.google.android.exoplayer2.metadata.flac.VorbisComment[size];
        
        default:
            return new WrappedParcelable[size];
        } 
    }
}
