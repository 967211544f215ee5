package unnamed;

import com.usercentrics.sdk.UsercentricsServiceConsent;

import java.util.List;

/**
 * The answer of the first layer: the service consents after the user's choice.
 */
public final class ConsentEvent {
    public final List<UsercentricsServiceConsent> consents;

    public ConsentEvent(List<UsercentricsServiceConsent> consents) {
        this.consents = consents;
    }
}
