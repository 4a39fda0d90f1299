package app.remote;

import java.util.Date;

/**
 * One withdrawal of a member's commission.
 */
public class BalanceRecord {
    public Date balanceDate;
    public int fee;
}
