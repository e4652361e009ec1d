/*
 * Dispatches DataService result broadcasts to listener callbacks. onReceive reads the DATA_REQUEST
 * int extra to choose a listener, then the PROCESSOR_STATUS boolean to pick its success or failure
 * callback. Listeners are held one per kind and set through the setters. A broadcast whose
 * listener is null has no effect, as does a request code that matches no case. All feed-item
 * request kinds share one listener, and registration and deregistration share another.
 */
package com.d6.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.d6.lib.services.DataService;

public class DataServiceBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = "DSBReceiver";
    /**
     * Each field holds at most one listener. Setting another replaces it, and null means
     * broadcasts of that kind are ignored.
     */
    private FeedBroadcastListener feedBroadcastListener;
    private RegistrationBroadcastListener registrationBroadcastListener;
    private FeedItemsBroadcastListener feedItemsBroadcastListener;
    private ContentBroadcastListener contentBroadcastListener;
    private SettingsBroadcastListener settingsBroadcastListener;
    private AuthenticateBroadcastReceiver authenticateBroadcastReceiver;
    private ImageUploadBroadcastListener imageUploadBroadcastListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs the whole extras bundle on every broadcast before dispatching.
        Log.i(TAG, intent.getExtras().toString());
        // An intent without DATA_REQUEST is read as DataService.INVALID_REQUEST.
        switch (intent.getIntExtra("DATA_REQUEST", DataService.INVALID_REQUEST)) {
            // Each case reads PROCESSOR_STATUS itself with a default of false, so a broadcast
            // lacking it always reaches the failure callback.
            case DataService.REQUEST_FEEDS:
                if (feedBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedBroadcastListener.onLoadingFeedsSuccessful();
                    } else {
                        feedBroadcastListener.onLoadingFeedsFailed();
                    }
                }
                break;
            // onRegistrationPartiallySuccessful is never called by this receiver.
            case DataService.REQUEST_REGISTER:
                if (registrationBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        registrationBroadcastListener.onRegistrationSuccessful();
                    } else {
                        // When this extra is present, its value is cast to String and passed to
                        // the dedicated failure callback; otherwise the generic failure callback
                        // runs. The registration success path ignores the extra.
                        if(intent.getSerializableExtra("AMADEUSDATA") != null){
                            registrationBroadcastListener.onAmadeusRegistrationFailure((String) intent.getSerializableExtra("AMADEUSDATA"));
                        } else {
                            registrationBroadcastListener.onRegistrationFailure();
                        }
                    }
                }
                break;
            // Deregistration results go to the same listener as registration results.
            case DataService.REQUEST_DEREGISTER:
                if (registrationBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        registrationBroadcastListener.onDeregistrationSuccessful();
                    } else {
                        registrationBroadcastListener.onDeregistrationFailure();
                    }
                }
                break;
            // Only the received and failed callbacks are signalled here; onSettingsUpToDate is
            // never called by this receiver.
            case DataService.REQUEST_GLOBAL_SETTINGS:
                if (settingsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        settingsBroadcastListener.onSettingsRecieved();
                    } else {
                        settingsBroadcastListener.onSettingsFailed();
                    }
                }
                break;
            // This case and the following ones through REQUEST_ALERT each have their own success
            // callback. All of them report failure through the parameterless
            // onFeedItemBroadcastListenerError, so that callback cannot tell which request failed.
            case DataService.REQUEST_FEED_ITEMS:
                if (feedItemsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedItemsBroadcastListener.onFeedItemComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case DataService.REQUEST_NEWS:
                if (feedItemsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedItemsBroadcastListener.onNewsComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case DataService.REQUEST_CALENDAR:
                if (feedItemsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedItemsBroadcastListener.onCalendarComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case DataService.REQUEST_CONTACT:
                if (feedItemsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedItemsBroadcastListener.onContactComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case DataService.REQUEST_GALLERY:
                if (feedItemsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedItemsBroadcastListener.onGalleryComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case DataService.REQUEST_RESOURCE:
                if(feedItemsBroadcastListener!=null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if(status){
                        feedItemsBroadcastListener.onResourceComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case DataService.REQUEST_HOMEWORK:
                if(feedItemsBroadcastListener!=null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if(status){
                        feedItemsBroadcastListener.onHomeworkComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case DataService.REQUEST_ALERT:
                if(feedItemsBroadcastListener!=null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if(status){
                        feedItemsBroadcastListener.onAlertComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case DataService.REQUEST_CONTENT:
                if (contentBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        contentBroadcastListener.onContentLoaded();
                    } else {
                        contentBroadcastListener.onContentLoadFailed();
                    }
                }
                break;
            // Outcomes are checked in two steps. If PROCESSOR_STATUS is false, the result is a
            // failure. If it is true, the result is success when response is true, and denied when
            // response is false or missing. For example, status true and response false calls
            // onAuthenticatedDenied.
            case DataService.REQUEST_AUTH:
                if (authenticateBroadcastReceiver != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        boolean response = intent.getBooleanExtra("response", false);
                        if (response) {
                            authenticateBroadcastReceiver.onAuthenticatedSuccessful();
                        } else {
                            authenticateBroadcastReceiver.onAuthenticatedDenied();
                        }
                    } else {
                        authenticateBroadcastReceiver.onAuthenticatedFailure();
                    }
                }
                break;
            case DataService.REQUEST_IMAGE_UPLOAD:
                if (imageUploadBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        imageUploadBroadcastListener.onSuccess();
                    } else {
                        imageUploadBroadcastListener.onFailed();
                    }
                }
                break;
            // Request codes that match no case are ignored.
            default:
                break;
        }
    }

    /**
     * onReceive reads the current field on each broadcast, so a listener set later does not
     * receive broadcasts that arrived earlier.
     */
    public void setFeedBroadcastListener(FeedBroadcastListener feedBroadcastListener) {
        this.feedBroadcastListener = feedBroadcastListener;
    }

    public void setRegistrationBroadcastListener(RegistrationBroadcastListener registrationBroadcastListener) {
        this.registrationBroadcastListener = registrationBroadcastListener;
    }

    public void setFeedItemsBroadcastListener(FeedItemsBroadcastListener feedItemsBroadcastListener) {
        this.feedItemsBroadcastListener = feedItemsBroadcastListener;
    }

    public void setContentBroadcastListener(ContentBroadcastListener contentBroadcastListener) {
        this.contentBroadcastListener = contentBroadcastListener;
    }

    public void setSettingsBroadcastListener(SettingsBroadcastListener settingsBroadcastListener) {
        this.settingsBroadcastListener = settingsBroadcastListener;
    }

    public void setAuthenticateBroadcastReceiver(AuthenticateBroadcastReceiver authenticateBroadcastReceiver) {
        this.authenticateBroadcastReceiver = authenticateBroadcastReceiver;
    }
    public void setImageUploadBroadcastListener(ImageUploadBroadcastListener imageUploadBroadcastListener) {
        this.imageUploadBroadcastListener = imageUploadBroadcastListener;
    }
}
