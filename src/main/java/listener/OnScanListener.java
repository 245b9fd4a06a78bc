package listener;

/**
 * Told when the media scan for "moments" notifications finished: the message type found and the
 * date text to show.
 */
public interface OnScanListener {

    void onScanFinished(Object messageType, String dateText);
}
