package ir.evvavo.PIQOlibrary.Interface;

/**
 * <h1>Switch operator listener</h1>
 * Interface for getOperatorSwitch request result.
 */
public interface OperatorSwitchListener {
    void onMCIAsOperator(String jsonString);

    void onMTNAsOperator(String jsonString);

    /**
     * Unlike the operator callbacks, this outcome carries an order id rather than JSON.
     */
    void onOtherAction(String orderId);

    void onFailed(String error);
}
