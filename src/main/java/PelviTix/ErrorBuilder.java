/*
 * Collects an error's category, code, message and properties through chained setters, then turns
 * them into one ErrorInfo. A category left unset stays GENERAL, a code left unset is 0 and a
 * message left unset is null.
 */
package PelviTix;

/**
 * Builds an ErrorInfo step by step.
 */
public class ErrorBuilder {
    public static class Builder {
        private int code;
        private ErrorCategory category = ErrorCategory.GENERAL;
        private String message;
        private final java.util.Hashtable<String, String> properties = new java.util.Hashtable<>();

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder category(ErrorCategory category) {
            this.category = category;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * A repeated name keeps only the last value. Being a Hashtable, the map throws
         * NullPointerException on a null name or value.
         */
        public Builder property(String name, String value) {
            properties.put(name, value);
            return this;
        }

        /**
         * Each call makes a fresh ErrorInfo and copies the properties into it, so the builder can
         * be built from again.
         */
        public ErrorInfo build() {
            ErrorInfo info = new ErrorInfo(category, code, message);
            info.properties.putAll(properties);
            return info;
        }
    }
}
