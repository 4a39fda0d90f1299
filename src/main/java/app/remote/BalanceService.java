package app.remote;

import java.util.ArrayList;
import java.util.List;

import com.jd.cls.Balance;
import com.jd.cls.BalanceSvr;

/**
 * The withdrawals of a member, from BalanceSvr.asmx.
 */
public class BalanceService {
    /**
     * An empty list when there are none or the call fails.
     */
    public static List<BalanceRecord> listBalancesBySale(String sale) {
        List<BalanceRecord> records = new ArrayList<BalanceRecord>();
        List<Balance> balances = BalanceSvr.getBalancesBySale(sale);
        if (balances == null)
            return records;
        for (Balance balance : balances) {
            BalanceRecord record = new BalanceRecord();
            record.balanceDate = balance.BalanceDate;
            record.fee = balance.Fee;
            records.add(record);
        }
        return records;
    }
}
