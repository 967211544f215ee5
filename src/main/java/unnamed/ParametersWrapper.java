/*
 * A StringValuesMap over the given map that also implements RequestParameters; toString prints
 * "Parameters " followed by the entries.
 */
package unnamed;

import java.util.Map;

public final class ParametersWrapper extends StringValuesMap implements RequestParameters{
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("Parameters ");
        builder.append(this.entries());
        return builder.toString();
    }

    public ParametersWrapper(Map parameters){
        super(parameters);
    }
}
