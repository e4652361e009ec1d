/*
 * Lazily creates one shared helper bound to the Context from the first getInstance call; later
 * calls get that same helper whatever Context they pass. registerFeeds starts InstallationService
 * to run the legacy data migration.
 */
package com.d6.lib.services;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.utils.SharedPreferencesManager;

public class InstallationServiceHelper {

    private Context context;
    private SharedPreferencesManager sharedPreferencesManager;
    private static InstallationServiceHelper instance;

    private InstallationServiceHelper(Context context){
        this.context = context;
        this.sharedPreferencesManager =  SharedPreferencesManager.getInstance(context);
    }

    public static InstallationServiceHelper getInstance(Context context){
        if(instance == null){
            instance = new InstallationServiceHelper(context);
        }

        return instance;
    }

    public void registerFeeds(){

        Intent intent = new Intent(context, InstallationService.class);
        context.startService(intent);
    }
}
