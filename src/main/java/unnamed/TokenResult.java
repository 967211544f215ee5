package unnamed;

/**
 * The result of a token request of the instance-id component.
 */
public final class TokenResult {
    public final String token;

    public TokenResult(String token) {
        this.token = token;
    }
}
