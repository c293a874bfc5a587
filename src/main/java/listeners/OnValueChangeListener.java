package listeners;

/**
 * The screen a TimeSlider reports its committed value to (see ValueCommitListener).
 */
public interface OnValueChangeListener {
}
