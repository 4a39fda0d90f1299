package album;

import app.remote.ApplyCheck;

/**
 * Pairs a selection flag, initially false, with its ApplyCheck target.
 */
public class ItemState {
	public boolean selected = false;
	public ApplyCheck target;
}
