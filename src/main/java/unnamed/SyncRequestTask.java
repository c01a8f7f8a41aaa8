package unnamed;

/**
 * One membership request (op 10 status or order poll, op 11 create order) on the membership
 * executor; its reply goes to the callback on the main thread.
 */
public final class SyncRequestTask implements Runnable {
    public final AuthRepository repository;
    public final int op;
    public final String payType;
    public final String orderNo;
    public final JsonCallback callback;

    public SyncRequestTask(AuthRepository repository, int op, String payType, String orderNo, JsonCallback callback) {
        this.repository = repository;
        this.op = op;
        this.payType = payType;
        this.orderNo = orderNo;
        this.callback = callback;
    }

    @Override
    public final void run() {
        throw new UnsupportedOperationException("not yet");
    }
}
