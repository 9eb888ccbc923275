package PelviTix;

/**
 * An error of a schema or script provider; code names the part that raised it.
 */
public class ProviderException extends SchemaException {
    public ProviderException(String code, String message) {
        super(new ErrorInfo(ErrorCategory.GENERAL, 0, message).property("code", code), null);
    }

    public ProviderException(ErrorInfo info, Throwable cause) {
        super(info, cause);
    }

    @Override
    public ProviderException setLogged(boolean logged) {
        super.setLogged(logged);
        return this;
    }
}
