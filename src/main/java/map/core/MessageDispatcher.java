/*
 * Collects map events and replays them on a HandlerThread of its own. queueMessage keeps at most
 * one pending envelope for each code below 33, and a code 153 envelope asks the handler thread to
 * flush. handleMessage answers a flush by draining the table and re-posting each envelope under
 * its own code. For code 1, it passes the envelope's Integer payload to the MapListener. After
 * destroy, both methods return early and the thread's queue is emptied.
 */
package map.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*消息转发*/
public final class MessageDispatcher implements Handler.Callback {
    public HandlerThread thread;
    public Handler handler;
    public MapListener mapListener;
    /**
     * Keyed by the envelope's what code; queueMessage and the flush both lock on it, so an insert
     * cannot interleave with a drain.
     */
    public Map<Integer, MapEnvelope> pendingMessages = new Hashtable<>();
    /**
     * Set only by destroy and never cleared; both queueMessage and handleMessage check it first.
     */
    public boolean destroyed = false;

    public MessageDispatcher(Context context, MapListener listener, EventCallback callback) {
        this.mapListener = listener;
        this.thread = new HandlerThread("AMapMessageHandler");
        this.thread.start();
        // The handler is bound to the new thread's looper with this object as its callback, so
        // handleMessage runs on that thread.
        this.handler = new Handler(thread.getLooper(), this);
        this.destroyed = false;
    }

    public void destroy() {
        this.destroyed = true;
        if (this.thread != null) {
            this.thread.quit();
        }

        if (this.handler != null) {
            // A null token removes every pending callback and message, including any queued flush.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public void queueMessage(MapEnvelope msg) {
        try {
            if (this.destroyed) {
                return;
            }
            if (msg == null) {
                return;
            }

            // A flush is posted only when something is pending, so an empty table costs no handler
            // round trip.
            if (msg.what == 153) {
                if (pendingMessages != null && pendingMessages.size() > 0) {
                    handler.obtainMessage(153).sendToTarget();
                }
            } else {
                synchronized (pendingMessages) {
                    // Codes of 33 and above, other than 153, are dropped. Below 33, a newer
                    // envelope replaces the pending one with the same code: two code-1 envelopes
                    // queued before a flush give one delivery, of the second.
                    if (msg.what < 33) {
                        pendingMessages.put(msg.what, msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (this.destroyed) {
                return false;
            }
            if (msg == null) {
                return false;
            }

            MapEnvelope message = null;
            message = (MapEnvelope) msg.obj;

            switch (msg.what) {
                case 1:
                    // obj must be an Integer. Any other type throws ClassCastException, which is
                    // caught below and printed.
                    mapListener.onMapMessage((Integer) message.obj);
                    break;

                case 153: // BATCH_EVENT
                    synchronized (this.pendingMessages) {
                        Set<Integer> keys = pendingMessages.keySet();
                        if (keys.size() > 0) {
                            // 通过迭代器移除，避免遍历时修改集合
                            Iterator<Integer> iterator = keys.iterator();
                            while (iterator.hasNext()) {
                                MapEnvelope mapMessage = pendingMessages.get(iterator.next());
                                // Removal goes through the iterator because the key set is a live
                                // view of the table. Each envelope is then re-sent with itself as
                                // obj, so it comes back through this method under its own code.
                                iterator.remove();
                                handler.obtainMessage(mapMessage.what, mapMessage).sendToTarget();
                            }
                        }
                    }
                    break;

                // Codes other than 1 and 153 reach this method but do nothing here.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning false lets Handler go on to its own handleMessage.
        return false;
    }

}
