package devTools;

/**
 * The tour's swipe detector: its callers only declare a field of this type.
 */
public class SwipeDetector {
}
