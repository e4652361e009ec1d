package com.d6.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DataServiceBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = "DSBReceiver";
    private FeedBroadcastListener feedBroadcastListener;
    private RegistrationBroadcastListener registrationBroadcastListener;
    private FeedItemsBroadcastListener feedItemsBroadcastListener;
    private ContentBroadcastListener contentBroadcastListener;
    private SettingsBroadcastListener settingsBroadcastListener;
    private AuthenticateBroadcastReceiver authenticateBroadcastReceiver;
    private ImageUploadBroadcastListener imageUploadBroadcastListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, intent.getExtras().toString());
        switch (intent.getIntExtra("DATA_REQUEST", -1)) {
            case 0: // feeds
                if (feedBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedBroadcastListener.onLoadingFeedsSuccessful();
                    } else {
                        feedBroadcastListener.onLoadingFeedsFailed();
                    }
                }
                break;
            case 2: // registration
                if (registrationBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        registrationBroadcastListener.onRegistrationSuccessful();
                    } else {
                        if(intent.getSerializableExtra("AMADEUSDATA") != null){
                            registrationBroadcastListener.onAmadeusRegistrationFailure((String) intent.getSerializableExtra("AMADEUSDATA"));
                        } else {
                            registrationBroadcastListener.onRegistrationFailure();
                        }
                    }
                }
                break;
            case 5: // deregistration
                if (registrationBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        registrationBroadcastListener.onDeregistrationSuccessful();
                    } else {
                        registrationBroadcastListener.onDeregistrationFailure();
                    }
                }
                break;
            case 20: // settings
                if (settingsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        settingsBroadcastListener.onSettingsRecieved();
                    } else {
                        settingsBroadcastListener.onSettingsFailed();
                    }
                }
                break;
            case 18: // feed items
                if (feedItemsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedItemsBroadcastListener.onFeedItemComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case 15: // news
                if (feedItemsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedItemsBroadcastListener.onNewsComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case 7: // calendar
                if (feedItemsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedItemsBroadcastListener.onCalendarComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case 9: // contacts
                if (feedItemsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedItemsBroadcastListener.onContactComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case 10: // gallery
                if (feedItemsBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        feedItemsBroadcastListener.onGalleryComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case 16: // resources
                if(feedItemsBroadcastListener!=null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if(status){
                        feedItemsBroadcastListener.onResourceComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case 13: // homework
                if(feedItemsBroadcastListener!=null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if(status){
                        feedItemsBroadcastListener.onHomeworkComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case 6: // alerts
                if(feedItemsBroadcastListener!=null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if(status){
                        feedItemsBroadcastListener.onAlertComplete();
                    } else {
                        feedItemsBroadcastListener.onFeedItemBroadcastListenerError();
                    }
                }
                break;
            case 1: // content
                if (contentBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        contentBroadcastListener.onContentLoaded();
                    } else {
                        contentBroadcastListener.onContentLoadFailed();
                    }
                }
                break;
            case 19: // authentication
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
            case 22: // image upload
                if (imageUploadBroadcastListener != null) {
                    boolean status = intent.getBooleanExtra("PROCESSOR_STATUS", false);
                    if (status) {
                        imageUploadBroadcastListener.onSuccess();
                    } else {
                        imageUploadBroadcastListener.onFailed();
                    }
                }
                break;
            default:
                break;
        }
    }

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
