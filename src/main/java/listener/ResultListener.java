package listener;

/**
 * Implemented by fragments that handle the Back key themselves. MainActivity passes Back to the
 * fragment in its container when that fragment implements this.
 */
public interface ResultListener {
    void onBackPressed();
}
