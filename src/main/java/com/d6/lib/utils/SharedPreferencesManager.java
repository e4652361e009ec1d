package com.d6.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SharedPreferencesManager {

	//Private String constants to help with storing data in the SharedPreferences
    private static final String NAME = "D6Communicator";
    private static final String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    private static final String LANGUAGE_CHOICE = "LANGUAGE_CHOICE";
    private static final String BOOT_LANGUAGE = "BOOT_LANGUAGE ";
    private static final String NEEDS_AUTH = "NEEDS_AUTH";
    private static final String FIRST_TIME = "FIRST_TIME";

    //Public String constants to help with storing data in the SharedPreferences
    public static final String USER_LAST_NAME = "USER_LAST_NAME";
    public static final String USER_FIRST_NAME = "USER_FIRST_NAME";
    public static final String USER_EMAIL = "USER_EMAIL";
    public static final String USER_MEDICAL_AID = "USER_MEDICAL_AID";
    public static final String USER_MEDICAL_AID_NUMBER = "USER_MEDICAL_AID_NUMBER";
    public static final String USER_ADDRESS = "USER_ADDRESS";
    public static final String USER_PROFILE_NAME = "USER_PROFILE_NAME";
    public static final String USER_WORK = "USER_WORK";
    public static final String USER_HOME = "USER_HOME";
    public static final String USER_NUMBER_OF_CHILDREN = "USER_NUMBER_OF_CHILDREN";
    public static final String USER_CELL = "USER_CELL";
    public static final String USER_CHILDRENS = "USER_CHILDRENS";
    public static final String USER_ID = "USER_ID";
    public static final String USER_UUID = "USER_UUID";
    public static final String USER_FEEDID = "USER_FEEDID";
    public static final String COUNTRY_ID = "COUNTRY_ID";
    public static final String REGISTRATION_ID = "REGISTRATION_ID";
    public static final String SELECTED_FEED_ID = "SELECTED_FEED_ID";
    public static final String SELECTED_REGION = "SELECTED_REGION";

    private SharedPreferences settings; //Shared preferences object used in this class
    private static SharedPreferencesManager instance; //Singleton object for this class


	/**
     * Private constructor for this class
     * All relevant SharedPreference data is loaded
     */
    private SharedPreferencesManager( Context context ) {
        settings = context.getSharedPreferences(NAME, Activity.MODE_PRIVATE);
    }


    /**
     * Method To get the Singleton instance of this class
     * 
     * @return Returns the instance of the SharedPreferencesManager class
     */
    public static SharedPreferencesManager getInstance(Context context){
        if (instance == null){
            synchronized (SharedPreferencesManager.class){
                if (instance == null){
                    instance = new SharedPreferencesManager(context);
                }
            }
        }
        return instance;
    }

    
    /**
     * Method to set the ID of the selected feed.
     * 
     * @param id The Long represenation of the ID of the selected feed.
     */
    public void setSelectedFeedId(Long id){
    	Editor editor = settings.edit();
        editor.putLong(SELECTED_FEED_ID, id);
        editor.commit();
    }
    
    
    /**
     * 
     * @return getSelectedFeedId returns the Long represenation of the ID of the selected feed.
     */
    public Long getSelectedFeedId(){
        return settings.getLong(SELECTED_FEED_ID, -1);
    }
    
    
    /**
     * Method to set the country ID 
     * 
     * @param id the country ID
     */
    public void setCountryId(Long id){
    	Editor editor = settings.edit();
        editor.putLong(COUNTRY_ID, id);
        editor.commit();
    }

    public int getSelectedRegion(){
        return settings.getInt(SELECTED_REGION, -1);
    }
    
    public void setSelectedRegion(int position){
    	Editor editor = settings.edit();
        editor.putInt(SELECTED_REGION, position);
        editor.commit();
    }
    
    /**
     * 
     * @return getCountryId returns the Long represenation of the country ID
     */
    public Long getCountryId(){
        return settings.getLong(COUNTRY_ID, -1);
    }
    
    
    /**
     * Method to set the ID of the user.
     * 
     * @param id The integer represenation of the ID of the user.
     */
    public void setUserId(int id){
    	Editor editor = settings.edit();
        editor.putInt(USER_ID, id);
        editor.commit();
    }
    
    
    /**
     * 
     * @return getUserId returns the integer represenation of the ID of the user.
     */
    public int getUserId(){
        return settings.getInt(USER_ID, -1);
    }
    
    
    /**
     * Method to set the first name of the user
     * 
     * @param name The user's first name
     */
    public void setUserName( String name ) {
        Editor editor = settings.edit();
        editor.putString(USER_FIRST_NAME, name  );
        editor.commit();
    }
    
    
    /**
     * Method to set the last name of the user
     * 
     * @param name The user's last name
     */
    public void setUserLastName( String name ) {
        Editor editor = settings.edit();
        editor.putString(USER_LAST_NAME, name  );
        editor.commit();
    }
    
    
    /**
     * Method to get the user's last name
     * 
     * @return Returns the user's last name
     */
    public String getUserLastName() {
        return settings.getString(USER_LAST_NAME, "");
    }
    
    
    /**
     * Method to set the email of the user
     * 
     * @param email The user's email
     */
    public void setUserEmail( String email ) {
        Editor editor = settings.edit();
        editor.putString(USER_EMAIL, email  );
        editor.commit();
    }
    
    
    /**
     * Method to get the user's first name
     * 
     * @return Returns the user's first name
     */
    public String getUserName() {
        return settings.getString(USER_FIRST_NAME, "");
    }
    
    
    /**
     * Method to get the user's email
     * 
     * @return Returns the user's email
     */
    public String getUserEmail() {
        return settings.getString(USER_EMAIL, "");
    }


    /**
     * Method to set the user's language choice on the preferences manager
     * 
     * @param language The language to store with an integer mapping
     */
    public void setLanguageChoice( int language ) {
        Editor editor = settings.edit();
        editor.putInt(LANGUAGE_CHOICE, language);
        editor.commit();
    }
    
    
    /**
     * Method to set what language specified in a QR code should be used based on the usser's shared preferences
     * 
     * @param language The language code, decoded to its integer mapping before storing
     */
    public void setBootLanguage(String language) {
		Editor editor = settings.edit();
        editor.putInt(BOOT_LANGUAGE, Lang.decodeLang(language));
        editor.commit();
	}
    
    
    /**
     * 
     * @return the language specified in the QR code to boot the app
     */
    public int getBootLanguage() {
		return settings.getInt(BOOT_LANGUAGE, Lang.EN);
	}
    
    
    /**
     * 
     * @return the language chosen by the user
     */
    public int getLanguageChoice() {
        return settings.getInt(LANGUAGE_CHOICE, Lang.EN);
    }
    
    
    /**
     * 
     * @param pushNotification Integer which represents the state of push notifications (1/on or 0/off)
     */
    public void setPushNotification(int pushNotification){
        Editor editor = settings.edit();
        editor.putInt(PUSH_NOTIFICATION, pushNotification);
        editor.commit();
    }
    
    
    /**
     * 
     * @return getPushNotification returns an integer value
     */
    public int getPushNotification(){
    	return settings.getInt(PUSH_NOTIFICATION, 1);
    }
    
    
    /**
     * Method to set the medical aid information of the user.
     * 
     * @param information Passed in as a String (Name and medical Aid Number)
     */
    public void setUserMedicalAid(String information){
    	 Editor editor = settings.edit();
         editor.putString(USER_MEDICAL_AID, information);
         editor.commit();
    }
    
    
    /**
     * 
     * @return get User Medical Aid returns saved medical aid information as a String (Name and medical Aid Number)
     */
    public String getUserMedicalAid(){
    	return settings.getString(USER_MEDICAL_AID, "");
    }
    
    
    /**
     * Method to set the address info of the user.
     * 
     * @param Address passed the address which is saved as a String 
     */
    public void setUserAdress(String Address){
    	 Editor editor = settings.edit();
         editor.putString(USER_ADDRESS, Address);
         editor.commit();
    }
    
    
    /**
     * 
     * @return getUserAdress returns the address saved on local storage
     */
    public String getUserAdress(){
    	return settings.getString(USER_ADDRESS, "");
    }

    
    /**
     * Stores the given children as a comma separated String
     * 
     * @param childrens The children to store
     */
    public void setUserChildrens(List<String> childrens){
    	StringBuilder sb = new StringBuilder();
    	for(int x = 0; x < childrens.size(); x++){
    		sb.append(childrens.get(x)).append(",");
    	}
    		
    	 Editor editor = settings.edit();
         editor.putString(USER_CHILDRENS, sb.toString());
         editor.commit();
        
        
    }
    
    /**
     * Method to add a users child's uuid to the shared preferences
     * 
     * @param child The child's uuid
     */
    public void addUuid(String child) {
        String restoredResult = settings.getString(USER_CHILDRENS, "");

        // setUserChildrens leaves a trailing separator already
        if(!restoredResult.equals("") && !restoredResult.endsWith(",")){
           restoredResult = restoredResult + ",";
        }
        restoredResult = restoredResult + child;

        Editor editor = settings.edit();
        editor.putString(USER_CHILDRENS, restoredResult);
        editor.commit();
    }
    
    
    /**
     * 
     * @return getUserChildrens returns the stored children, or an empty list if none are stored
     */
    public List<String> getUserChildrens(){
    	String restoredText = settings.getString(USER_CHILDRENS, "");
    	List<String> list = new ArrayList<String>();
    	if(!restoredText.equals("")){
    		String [] split = restoredText.split(",");
    		list = Arrays.asList(split);
    		list.toArray(split);
    	}
    	
        
        return list;
    }
    
    
    /**
     * Method to delete Children at specific index
     * 
     * @param index Index in the child to be deleted
     */
    public void removeUserChildAt(int index){
    	String restoredText = settings.getString(USER_CHILDRENS, "");
    	
    	if(!restoredText.equals("")){
    		String [] split = restoredText.split(",");
    		List<String> list = new LinkedList<String>(Arrays.asList(split));
    		list.remove(index);
    		setUserChildrens(list);
    	}
    	
    }
    

    
    /**
     * Method to save the user's numbers in storage.
     * 
     * @param numbers The numbers passed in as a string
     */
    public void setUserNumbers(String numbers){
    	 Editor editor = settings.edit();
         editor.putString(USER_CELL, numbers);
         editor.commit();
    }
    
    
    /**
     *
     * @return Saved user numbers as a String
     */
    public String getUserNumbers(){
    	return settings.getString(USER_CELL, "");
    	
    }
  //Get Profile name
    public String getUserProfileName(){ return settings.getString(USER_PROFILE_NAME, ""); }

    //Sets profile Name
    public void setUserProfileName(String profileName){
        Editor editor = settings.edit();
        editor.putString(USER_PROFILE_NAME, profileName);
        editor.commit();
    }

    //Set medical aid number
    public void setUserMedicalAidNumber(String medicalAidNumber){
        Editor editor = settings.edit();
        editor.putString(USER_MEDICAL_AID_NUMBER, medicalAidNumber);
        editor.commit();
    }

    //Retrieves medical Aid number
    public String  getUserMedicalAidNumber(){
        return settings.getString(USER_MEDICAL_AID_NUMBER, "");
    }

    //Saves Home number
    public void setHomeNumber(String homeNumber){
        Editor editor = settings.edit();
        editor.putString(USER_HOME, homeNumber);
        editor.commit();
    }

    //Retrieves the home number
    public String getHomeNumber(){
        return settings.getString(USER_HOME, "");
    }

    //Saves Work number
    public void setWorkNumber(String workNumber){
        Editor editor = settings.edit();
        editor.putString(USER_WORK, workNumber);
        editor.commit();
    }

    //Retrieves work number
    public String getWorkNumber(){
        return settings.getString(USER_WORK, "");
    }

    //Save The number of children
    public void setNumberOfChildren (int number){
        Editor editor = settings.edit();
        editor.putInt(USER_NUMBER_OF_CHILDREN, number);
        editor.commit();
    }

    //Retrieves the number of children
    public int getNumberOfChildren(){
        return settings.getInt(USER_NUMBER_OF_CHILDREN, 0);
    }

    /**
     * Method to save the users registration ID in storage.
     * 
     * @param reg passes the registration ID in as a string
     */
    public void setRegistrationId(String reg){
    	Editor editor = settings.edit();
        editor.putString(REGISTRATION_ID, String.valueOf(reg));
        editor.commit();
    }
    
    /**
     * 
     * @return getRegistrationId returns registration ID in as a String
     */
    public String getRegistrationId(){
    	return settings.getString(REGISTRATION_ID, "");
    }
    

    
    /**
     * Builds a String from the selected feed IDs; the result is not stored.
     * @param feedsSelected ArrayList of selected feed IDs
     */
    public void setTempFeedSelectionAdapter(ArrayList<Long> feedsSelected){
    	String temp = "";
    	for (int x = 0; x < feedsSelected.size(); x++){
    		temp += feedsSelected.get(x).toString();
    	}
    	
    }


    public void addUserUuid(String uuid) {
        String restoredResult = settings.getString(USER_UUID, "");

        if(!restoredResult.equals("")){
            restoredResult = restoredResult + ",";
        }
        restoredResult = restoredResult + uuid;

        Editor editor = settings.edit();
        editor.putString(USER_UUID, restoredResult);
        editor.commit();
    }

    public void addUserFeedID(String feedid) {
        String restoredResult = settings.getString(USER_FEEDID, "");

        if(!restoredResult.equals("")){
            restoredResult = restoredResult + ",";
        }
        restoredResult = restoredResult + feedid;

        Editor editor = settings.edit();
        editor.putString(USER_FEEDID, restoredResult);
        editor.commit();
    }


    /**
     * @return whether a USER_FIRST_NAME has been stored
     */
    public boolean hasRegistered() {
        return settings.contains(USER_FIRST_NAME);
    }

    /**
     * @return return boolean value of NEEDS_AUTH
     */
    public boolean needsAuth() {
        return settings.contains(NEEDS_AUTH) ? settings.getBoolean(NEEDS_AUTH, false) : false;
    }

    /**
     * Sets NEEDS_AUTH to the given value
     * @param needsAuth the value to store
     */
    public void setNeedsAuth(boolean needsAuth) {
        Editor editor = settings.edit();
        editor.putBoolean(NEEDS_AUTH, needsAuth);
        editor.commit();
    }

	public boolean isFirstTime() {
		boolean first = settings.getBoolean(FIRST_TIME, true);
		if(first){
            Editor editor = settings.edit();
            editor.putBoolean(FIRST_TIME, false);
            editor.commit();
		}
		return first;
	}
}
