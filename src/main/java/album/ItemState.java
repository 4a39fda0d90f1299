package album;

import com.jd.cls.OssCheck;

/**
 * Pairs a selection flag, initially false, with its OssCheck target.
 */
public class ItemState {
	public boolean selected = false;
	public OssCheck target;
}
