package studio.cyrono.framework666.componentX;

/**
 * A screen part that ComponentXMap can create by its tag.
 */
public interface ComponentX {
}
