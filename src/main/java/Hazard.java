/**
 * Holds the four edges of a rectangle and a reference to its owning MiniGolfScreen.
 */
public class Hazard {
	public int right, bottom;
	public int left, top;

	private final MiniGolfScreen owner;

	Hazard(MiniGolfScreen owner) {
		this.owner = owner;
	}
}
