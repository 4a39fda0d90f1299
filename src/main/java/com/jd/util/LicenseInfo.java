package com.jd.util;

/**
 * Licence mode of this install. Only the free mode exists here: nothing switches it to a paid
 * mode, so the free limits apply unless ForwardHelper.isLicensed().
 */
public class LicenseInfo {
    public static String mode = "FREE";
}
