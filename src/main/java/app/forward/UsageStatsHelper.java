package app.forward;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * The usage-access permission, which tells which app (WeChat or its clone) is in front.
 */
public class UsageStatsHelper {
    public static boolean hasUsageStatsAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
