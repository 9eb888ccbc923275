package PelviTix;

/**
 * Says whether a numbered feature of the engine is switched on. This build has every feature on.
 */
final class FeatureGate {
    private FeatureGate() {
    }

    static boolean isEnabled(int feature) {
        return true;
    }
}
