package app.sort;

import java.util.Comparator;

import app.model.OrderInfo;

/**
 * Orders sub-accounts by their seqNo (OrderInfo.getId()), a number, so "2" comes before "10".
 */
public class RecordComparator implements Comparator<OrderInfo> {

    @Override
    public int compare(OrderInfo a, OrderInfo b) {
        return Long.compare(Long.parseLong(a.getId()), Long.parseLong(b.getId()));
    }
}
