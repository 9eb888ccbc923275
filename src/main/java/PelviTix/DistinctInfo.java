package PelviTix;

/**
 * The distinct-value information a result's metadata may carry; the driver keeps none, so its
 * results pass null.
 */
public final class DistinctInfo {
  private DistinctInfo() {
  }
}
