/*
 * Pairs a LicenseInfo with whether its row is ticked.
 */
package album;

import app.remote.LicenseInfo;

public class OssCheckItem {

	public boolean selected;
	public LicenseInfo member;
}
