package app.ui;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.model.EventNotifier;

public class NetworkStateCallback extends
            ConnectivityManager.NetworkCallback {
    /**
     * Called when the framework connects and has declared a new network ready for use.
     * This callback may be called more than once if the {@link Network} that is
     * satisfying the request changes.
     * <p>
     * This method will be called for an existing network matching the {@link NetworkRequest},
     * if one exists. In this case the {@link Network} will have been active immediately
     * before this callback is invoked.
     * <p>
     * This will not be invoked with a {@code null} NetworkRequest.  That is,
     * releasing your {@link NetworkCallback} will not trigger this method.
     * <p>
     * A new {@link Network} can replace an existing {@link Network} in certain cases
     * where its properties change such as when link-local routes configured on the
     * {@link Network} are removed.
     * <p>
     * If the callback was registered by calling
     * (@link ConnectivityManager#requestBackgroundNetwork},
     * a @{code network} may not be immediately active when this method is called,
     * and this callback serves as a signal that the framework has successfully
     * fulfilled this request, and that this {@link Network} now equals the
     * requested network specifier.
     *
     * @param network The {@link Network} of the satisfying network.
     */
    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        EventNotifier.getInstance().postFlag(true);
    }

    /**
     * Called when the framework has a hard loss of the network or when the
     * graceful failure ends.
     *
     * @param network The {@link Network} lost.
     */
    @Override
    public void onLost(Network network) {
        super.onLost(network);
        EventNotifier.getInstance().postFlag(false);
    }

    /**
     * Called when the network corresponding to this request changes capabilities but still
     * satisfies the requested criteria.
     *
     * @param network              The {@link Network} whose capabilities have changed.
     * @param networkCapabilities  The new {@link NetworkCapabilities} for this network.
     */
    @Override
    public void onCapabilitiesChanged(Network network,
                                      NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        if ( networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)  ) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                EventNotifier.getInstance().postMessage("wifi网络");
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                EventNotifier.getInstance().postMessage("移动数据网络");
            } else {
                EventNotifier.getInstance().postMessage("其他网络");
            }
        }
    }

}
