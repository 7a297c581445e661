/*
 * Pairs each order state with a fixed integer index, 0 through 4, and maps an index back to its
 * state.
 */
package cn.mr.venus.task;

public enum OrderStatus {
    Todo(0), Doing(1), Finished(2), Closed(3), Expired(4);
    private int statusIndex;

    private OrderStatus(int statusIndex) {
        this.statusIndex = statusIndex;
    }

    public static OrderStatus fromStatusIndex(int statusIndex) {
        OrderStatus[] statusArray = OrderStatus.values();
        for (OrderStatus status : statusArray) {
            if (status.getStatusIndex() == statusIndex)
                return status;
        }
        // Unknown indexes, such as 5 or -1, give null.
        return null;
    }

    public int getStatusIndex() {
        return statusIndex;
    }
}
