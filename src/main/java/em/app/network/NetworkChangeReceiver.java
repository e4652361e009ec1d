/*
 * Replays stored impressions when connectivity returns. On each broadcast other than boot
 * completion, a nonzero connectivity status starts a background thread that sends every queued URL
 * and then empties the queue.
 */
package em.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import em.app.application.EmApplication;
import em.app.http.HttpInterfaceImpl;
import em.app.log.EmLog;

import java.io.IOException;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
        int status = NetworkUtil.getConnectivityStatus(context);
        // Boot-completed broadcasts are skipped, so only other broadcasts start a flush here.
        if(!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if(status == 0) {
                    EmLog.verbose("Network not connected");
            } else {
                // The sends run off the broadcast thread, since onReceive runs on the main thread
                // and network calls are not allowed there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EmLog.debug("Network connected");
                        HttpInterfaceImpl hclient = new HttpInterfaceImpl();
                        // the lock EmTracker's threads hold while they store an impression in the list
                        synchronized ("") {
                            if (EmApplication.getInstance().getURIArrayList().size() > 0) {

                                for (String uri : EmApplication.getInstance().getURIArrayList()) {

                                    try {

                                        EmLog.debug("Send impression to EM" + uri);
                                        hclient.sendgetRequest(uri);

                                    } catch (IOException e) {

                                        e.printStackTrace();

                                    }

                                }
                            }
                            // The clear runs after the loop even when sends failed, so a URL whose
                            // request threw is dropped rather than retried.
                            EmApplication.getInstance().getURIArrayList().clear();
                        }
                    }
                }).start();


            }
        }
    }


    }
