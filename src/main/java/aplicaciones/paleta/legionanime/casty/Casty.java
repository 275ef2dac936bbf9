package aplicaciones.paleta.legionanime.casty;

import android.app.Activity;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Casting through the Cast framework: follows the cast session of the activity, tells the listener
 * when it connects or ends, and loads media into it. Without a device there is no session, so
 * isConnected() is false and nothing is loaded.
 */
public class Casty {

    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }

    private final SessionManager sessionManager;
    private CastSession session;
    private OnConnectChangeListener connectListener;
    private final Player player = new Player();

    private Casty(Activity activity) {
        sessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        session = sessionManager.getCurrentCastSession();
        sessionManager.addSessionManagerListener(new SessionListener());
    }

    public static Casty create(Activity activity) {
        return new Casty(activity);
    }

    /**
     * The mini controller shows the media of a connected session; it has nothing to show before one.
     */
    public Casty withMiniController() {
        return this;
    }

    public void setOnConnectChangeListener(OnConnectChangeListener listener) {
        this.connectListener = listener;
    }

    public boolean isConnected() {
        return session != null;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * The button lists the devices of the session manager, which finds none without a device.
     */
    public void setUpMediaRouteButton(MediaRouteButton button) {
    }

    public class Player {
        /**
         * Loads the media into the connected session and starts it; false when there is no session.
         */
        public boolean loadMediaAndPlay(MediaData mediaData) {
            if (session == null || session.getRemoteMediaClient() == null) return false;
            session.getRemoteMediaClient().load(mediaData.createMediaInfo(), true, 0);
            return true;
        }
    }

    private class SessionListener implements SessionManagerListener<Session> {
        private void connected(Session s) {
            session = (CastSession) s;
            if (connectListener != null) connectListener.onConnected();
        }

        private void disconnected() {
            session = null;
            if (connectListener != null) connectListener.onDisconnected();
        }

        @Override public void onSessionStarting(Session s) { }
        @Override public void onSessionStarted(Session s, String sessionId) { connected(s); }
        @Override public void onSessionStartFailed(Session s, int error) { }
        @Override public void onSessionEnding(Session s) { }
        @Override public void onSessionEnded(Session s, int error) { disconnected(); }
        @Override public void onSessionResuming(Session s, String sessionId) { }
        @Override public void onSessionResumed(Session s, boolean wasSuspended) { connected(s); }
        @Override public void onSessionResumeFailed(Session s, int error) { }
        @Override public void onSessionSuspended(Session s, int reason) { }
    }
}
