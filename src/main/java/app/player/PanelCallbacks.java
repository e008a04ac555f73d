/*
 * Callbacks for a panel that opens, closes, is cancelled, finishes or asks to retry.
 */
package app.player;

public interface PanelCallbacks {
    void onClose();

    void onCancel();

    void onFinish();

    void onOpen();

    void onRetry();
}
