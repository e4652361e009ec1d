/*
 * Shows and edits the user's profile for one user feed at a time and sends it to the server. The
 * field values live in SharedPreferencesManager and are the same for every feed. Each feed's
 * Settings decides which field containers are visible and which keys go into the shared
 * jsonObject. Picking a feed in the action-bar list reloads its Settings and its stored children.
 * The edit menu item enables the fields; pressing it again checks the email, stores children and
 * fields, and calls DataServiceHelper.updateUser once for each active feed.
 */
package com.d6.lib.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.GradesSpinnerAdapter;
import com.d6.lib.adapters.UserFeedSpinnerAdapter;
import com.d6.lib.daos.ChildDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Child;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends ActionBarActivity implements View.OnClickListener {

	private EditText textFirstName;
	private EditText textLastName;
	private EditText textEmail;
	private EditText textLocation;
	private EditText textName;
	private EditText textCellNumber;
	private EditText textHomeNumber;
	private EditText textWorkNumber;
	private EditText textMedicalAidName;
	
	private TextView textEmailLabel;
	private TextView textLocationLabel;
	private TextView textUsernameLabel;
	private TextView textGetInfo;

	private ImageView buttonAddChild;
	
	/**
	 * True while the fields are editable; the menu icon and toggleEdit both branch on it.
	 */
	private boolean editingFlag = false;
	private View containerAddress;
	private View containerUser;
	private View containerFirstName;
	private View containerLastName;
	private View containerCell;
	private View containerHome;
	private View containerWork;
	private View containerMedical;
	private View containerChildren;
	private View containerNumber;

	private UserFeedSpinnerAdapter userFeedSpinnerAdapter;
	/**
	 * Position of the chosen entry in the action-bar feed list, used in addChild as an index into
	 * a UserFeedSpinnerAdapter.
	 */
	private long selectedUserFeed = 0;
	/**
	 * Children shown under layout_children for the current feed, including ones added in the
	 * dialog but not yet written by saveData.
	 */
	private List<Child> childrenList;
	
	private DaoSession daoSession;
	/**
	 * Grade identifier last picked in the add-child dialog's spinner; each new Child takes this
	 * value.
	 */
	private long selectedGrade;
	Settings settings;
	private LinearLayout childrenLayout;
	
	SharedPreferencesManager sharedPreferencesManager;	
	/**
	 * Request body for updateUser; the keys it holds decide which profile fields saveData fills
	 * and sends.
	 */
	private JSONObject jsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// childrenList must exist before the refresh call below, which iterates it.
		selectedUserFeed = 0;
		childrenList = new ArrayList<Child>();
		setContentView(R.layout.activity_profile);
		sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
		daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

		userFeedSpinnerAdapter = new UserFeedSpinnerAdapter(daoSession, getApplicationContext());
		settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
		childrenLayout = (LinearLayout) this.findViewById(R.id.container_children);
		// The children section is hidden here for corporate apps; updateUserInfo sets its
		// visibility again from the current feed's Settings.
		if (settings.getAppType().equalsIgnoreCase("corporate"))
			childrenLayout.setVisibility(View.GONE);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
		// Replaces the application-level Settings with the stored row of the same identifier and
		// recolours the action bar from it.
		settings = daoSession.getSettingsDao().load(settings.getIdentifier());
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));

		getSupportActionBar().setTitle("Profile");

		textFirstName = (EditText) findViewById(R.id.text_first_name);
		textLastName = (EditText) findViewById(R.id.text_last_name);
		textEmail = (EditText) findViewById(R.id.text_email);

		textLocation = (EditText) findViewById(R.id.text_location);

		textMedicalAidName = (EditText) findViewById(R.id.text_medical_aid);
		textCellNumber = (EditText) findViewById(R.id.text_cell_number);
		textHomeNumber = (EditText) findViewById(R.id.text_home_numbers);
		textWorkNumber = (EditText) findViewById(R.id.text_work_number);

		containerAddress = findViewById(R.id.container_address);
		containerFirstName = findViewById(R.id.container_first_name);
		containerLastName = findViewById(R.id.container_last_name);

		containerCell = findViewById(R.id.container_cell_number);
		containerHome = findViewById(R.id.container_home_number);
		containerWork = findViewById(R.id.container_work_number);
		containerMedical = findViewById(R.id.container_medical);
		containerUser = findViewById(R.id.container_user);
		containerChildren = findViewById(R.id.container_children);
		containerNumber = findViewById(R.id.container_number);
		// refresh needs only childrenList and layout_children, so it can run before the add button
		// is looked up.
		refresh();
		buttonAddChild = (ImageView) findViewById(R.id.add_child_button);
		buttonAddChild.setOnClickListener(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setAvailability(false);
		// Identifier 0 means no specific feed, so the first active UserFeed is taken and its
		// identifier is used to load the matching Settings row.
		if (settings.getIdentifier() == 0) {
			List<UserFeed> feeds = daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();
			updateUserInfo(feeds.isEmpty() ? null : daoSession.getSettingsDao().load(feeds.get(0).getIdentifier()));
		}
		else
			updateUserInfo(settings);

		buttonAddChild.setEnabled(true);
		refresh();
		buttonAddChild.setVisibility(View.GONE);
		if (savedInstanceState == null)
			jsonObject = new JSONObject();

	}

	/**
	 * Fills the fields from shared preferences, then shows or hides each container and marks the
	 * matching jsonObject key according to the Settings flags.
	 */
	public void updateUserInfo(Settings settings) {
		this.settings = settings;

		if (settings != null) {
			Log.i("AJ","settings.GetIdentifier(): " + settings.getIdentifier());
			Log.i("AJ","settings.getUserInfoEnabled(): " + settings.getUserInfoEnabled());
			Log.i("AJ","settings.getUserInfoName(): " + settings.getUserInfoName());
			Log.i("AJ","settings.getUserInfoTelCell(): " + settings.getUserInfoTelCell());
			Log.i("AJ","settings.getUserInfoTelHome(): " + settings.getUserInfoTelHome());
			Log.i("AJ","settings.getUserInfoTelWork(): " + settings.getUserInfoTelWork());
			Log.i("AJ","settings.getUserInfoAddress(): " + settings.getUserInfoAddress());
			Log.i("AJ","settings.getUserInfoMedical(): " + settings.getUserInfoMedical());
			Log.i("AJ","settings.getUserInfoSurname(): " + settings.getUserInfoSurname());
			Log.i("AJ","settings.toString(): " + settings.toString());

		}
		else {
			Log.i("AJ","Setting is null");
			// Uses the last stored Settings row when the argument is null; this only changes the
			// local parameter, not the field.
			int place = daoSession.getSettingsDao().loadAll().size();
			if (place > 0)
				settings  = daoSession.getSettingsDao().load(daoSession.getSettingsDao().loadAll().get(place-1).getIdentifier());
			else
				settings  = daoSession.getSettingsDao().load(daoSession.getSettingsDao().loadAll().get(0).getIdentifier());
		}

		// The values come from shared preferences, not from Settings, so every feed shows the same
		// stored text.
		textFirstName.setText(SharedPreferencesManager.getInstance(this).getUserName());
		textLocation.setText(SharedPreferencesManager.getInstance(this).getUserAdress());
		textLastName.setText(SharedPreferencesManager.getInstance(this).getUserLastName());
		textEmail.setText(SharedPreferencesManager.getInstance(this).getUserEmail());
		textMedicalAidName.setText(SharedPreferencesManager.getInstance(this).getUserMedicalAid());
		textCellNumber.setText(SharedPreferencesManager.getInstance(this).getUserNumbers());
		textHomeNumber.setText(SharedPreferencesManager.getInstance(this).getHomeNumber());
		textWorkNumber.setText(SharedPreferencesManager.getInstance(this).getWorkNumber());

		if (!settings.getUserInfoName()) {
			containerFirstName.setVisibility(View.GONE);
		}
		else{
			// Adding a key here means saveData will later overwrite it with the stored value,
			// because saveData only fills keys that already exist.
			setJsonObj("name", "temp");
			containerFirstName.setVisibility(View.VISIBLE);
		}
		if (settings.getUserInfoSurname())
			setJsonObj("surname", "temp");
		// The user container holds both names, so it is hidden only when both name and surname are
		// switched off.
		if (!settings.getUserInfoName() && !settings.getUserInfoSurname())
			containerUser.setVisibility(View.GONE);
		else
			containerUser.setVisibility(View.VISIBLE);
		if (!settings.getUserInfoAddress())
			containerAddress.setVisibility(View.GONE);
		else{
			containerAddress.setVisibility(View.VISIBLE);
			setJsonObj("address", "temp");
		}
		if (!settings.getUserInfoMedical())
			containerMedical.setVisibility(View.GONE);
		else{
			containerMedical.setVisibility(View.VISIBLE);
			setJsonObj("medical", "temp");
		}
		if (!settings.getUserInfoTelCell())
			containerCell.setVisibility(View.GONE);
		else{
			containerCell.setVisibility(View.VISIBLE);
			setJsonObj("tel_cell", "temp");
		}
		if (!settings.getUserInfoTelHome())
			containerHome.setVisibility(View.GONE);
		else{
			containerHome.setVisibility(View.VISIBLE);
			setJsonObj("tel_home", "temp");
		}
		if (!settings.getUserInfoTelWork())
			containerWork.setVisibility(View.GONE);
		else{
			containerWork.setVisibility(View.VISIBLE);
			setJsonObj("tel_work", "temp");

		}
		// This case-sensitive check runs before the child-name check below, which can still hide a
		// school feed's children section.
		if (settings.getAppType().equals("school"))
			containerChildren.setVisibility(View.VISIBLE);
		else
			containerChildren.setVisibility(View.GONE);
		// Email is always marked, so it is sent whatever the Settings flags say.
		setJsonObj("email", "temp");

		// The numbers container is hidden only when all three phone flags are off; with just the
		// work flag on it stays visible.
		if (!settings.getUserInfoTelCell() && !settings.getUserInfoTelHome() && !settings.getUserInfoTelWork())
			containerNumber.setVisibility(View.GONE);
		else
			containerNumber.setVisibility(View.VISIBLE);
		if (!settings.getUserInfoChildName() && !settings.getUserInfoChildSurname())
			containerChildren.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_child_button)
			addChild();
	}

	/**
	 * Entering edit mode raises the keyboard and sets the flag before editProfile, which reads it;
	 * leaving edit mode clears the flag and saves.
	 */
	private void toggleEdit() {
		if (!editingFlag) {
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(textName, InputMethodManager.SHOW_FORCED);
			editingFlag = !editingFlag;
			editProfile();
		}
		else {
			editingFlag = editingFlag ? false : true;
			saveData();
		}
	}

	private void editProfile()
	{
		setAvailability(editingFlag);
		buttonAddChild.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches only the eight text fields; containers and the children rows keep their state.
	 */
	public void setAvailability(boolean value)
	{
		textLocation.setEnabled(value);
		textFirstName.setEnabled(value);
		textCellNumber.setEnabled(value);
		textHomeNumber.setEnabled(value);
		textWorkNumber.setEnabled(value);
		textMedicalAidName.setEnabled(value);
		textLastName.setEnabled(value);
		textEmail.setEnabled(value);


	}

	/**
	 * Ends edit mode, writes the children and the fields, copies the stored values into the marked
	 * JSON keys and posts the result for each active feed.
	 */
	public void saveData()
	{
		buttonAddChild.setVisibility(View.GONE);
		setAvailability(false);
		// Children are written first so that getChildren, which reads from the database, includes
		// children added during this edit.
		daoSession.getChildDao().insertOrReplaceInTx(childrenList);
		sharedPreferencesManager.setUserName(textFirstName.getText().toString());
		sharedPreferencesManager.setUserLastName(textLastName.getText().toString());
		sharedPreferencesManager.setUserEmail(textEmail.getText().toString());
		sharedPreferencesManager.setUserAdress(textLocation.getText().toString());
		sharedPreferencesManager.setUserNumbers(textCellNumber.getText().toString());
		sharedPreferencesManager.setHomeNumber(textHomeNumber.getText().toString());
		sharedPreferencesManager.setWorkNumber(textWorkNumber.getText().toString());
		sharedPreferencesManager.setUserMedicalAid(textMedicalAidName.getText().toString());
		
		// Values are read back from preferences instead of the text fields, so the JSON holds
		// exactly what was stored.
		if (jsonObject.has("name")){
			setJsonObj("name", sharedPreferencesManager.getUserName());
		}
		if (jsonObject.has("surname")){
			setJsonObj("surname", sharedPreferencesManager.getUserLastName());
		}
		if (jsonObject.has("address")){
			setJsonObj("address", sharedPreferencesManager.getUserAdress());
		}
		if (jsonObject.has("tel_cell")){
			setJsonObj("tel_cell", sharedPreferencesManager.getUserNumbers());
		}
		if (jsonObject.has("tel_home")){
			setJsonObj("tel_home", sharedPreferencesManager.getHomeNumber());
		}

		if (jsonObject.has("tel_work")){
			setJsonObj("tel_work", sharedPreferencesManager.getWorkNumber());
		}
		if (jsonObject.has("medical")){
			setJsonObj("medical", sharedPreferencesManager.getUserMedicalAid());
		}
		if (jsonObject.has("email")){
			setJsonObj("email", sharedPreferencesManager.getUserEmail());
		}
		
		
		// One updateUser call per active feed, each with a one-element list; the shared
		// jsonObject's children entry is overwritten per feed. With feeds A holding two children
		// and B none, A's call carries two entries and B's carries an empty array.
		List<UserFeed> feeds = daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();
		for (UserFeed userFeed : feeds){
			ArrayList<UserFeed> arrayList = new ArrayList<UserFeed>();
			arrayList.add(userFeed);
			try {
				jsonObject.put("children", getChildren(userFeed));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			DataServiceHelper.getInstance(getApplicationContext()).updateUser(arrayList, jsonObject);
		}
	}

	/**
	 * Builds the add-child dialog; the grade spinner lists the grades of the feed at
	 * selectedUserFeed.
	 */
	public void addChild()
	{
		View root = View.inflate(getApplicationContext(), R.layout.view_dialog_add_child, null);
		final EditText editText = (EditText) root.findViewById(R.id.edit_name);
		final EditText editSurname = (EditText) root.findViewById(R.id.edit_surname);
		final UserFeedSpinnerAdapter feedListAdapter = new UserFeedSpinnerAdapter(((D6CommunicatorApplication) getApplication()).getDaoSession(), getApplicationContext());
		Spinner childGradeSpinner = (Spinner) root.findViewById(R.id.spinner_user_grade);
		UserFeed selectedFeed = (UserFeed) feedListAdapter.getItem((int) selectedUserFeed);
		GradesSpinnerAdapter gradesSpinnerAdapter = new GradesSpinnerAdapter(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession(), selectedFeed.getIdentifier());
		childGradeSpinner.setAdapter(gradesSpinnerAdapter);
		childGradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				Grade item = (Grade) parent.getSelectedItem();
				selectedGrade = item.getIdentifier();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {


			} 
		}); 
		new AlertDialog.Builder(this).setTitle(R.string.add_child).setView(root).setPositiveButton((R.string.accept), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A blank first name adds nothing, while a blank surname is accepted; the child
				// stays in memory only until saveData stores it.
				if (!editText.getText().toString().equals("")) {

					Child child  = new Child();
					child.setName(editText.getText().toString());
					child.setSurname(editSurname.getText().toString());
					child.setUserFeed((UserFeed) feedListAdapter.getItem((int) selectedUserFeed));
					child.setGrade(selectedGrade);
					childrenList.add(child);
				}
				// Runs even when nothing was added, which simply redraws the same rows.
				refresh();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		}).show();
	}

	/**
	 * Rebuilds layout_children from scratch, one row per child, or a grey notice when the list is
	 * empty.
	 */
	public void refresh()
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.layout_children);
		if (ll.getChildCount() > 0)
			ll.removeAllViews();

		if ( (childrenList.size() > 0)) {
			for (int x = 0; x < childrenList.size(); x++) {
				ll.addView(buildView(childrenList.get(x)));
			}
		}
		else {
			TextView textView = new TextView(getApplicationContext());
			textView.setTextSize(14);
			textView.setTextColor(getResources().getColor(R.color.grey));
			textView.setText(getResources().getString(R.string.no_children_specified));

			ll.addView(textView);
		}
		
	}

	/**
	 * Creates one child row with a remove button and the feed image loaded through the
	 * application's image loader.
	 */
	public View buildView(final Child child)
	{
		View view = View.inflate(getApplicationContext(), R.layout.view_child, null);
		TextView textView = (TextView) view.findViewById(R.id.text_child_name);
		textView.setText(child.getName());
		Button button = (Button) view.findViewById(R.id.button_remove);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (child.getIdentifier() != null) // a child added since the last save is not stored yet
					daoSession.getChildDao().delete(child);
				// Removal from the list and the redraw happen whether or not the child was stored.
				childrenList.remove(child);
				refresh();
			}
		});
		NetworkImageView image = (NetworkImageView) view.findViewById(R.id.image_user_feed);
		image.setImageUrl(child.getUserFeed().getFeed().getImageURL(), ((D6CommunicatorApplication) getApplication()).getImageLoader());

		return view;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_profile, menu);
		// The edit item toggles between edit and save; it leaves edit mode only when the email is
		// non-blank and matches Patterns.EMAIL_ADDRESS.
		final MenuItem editItem = menu.findItem(R.id.action_edit);
		editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (!editingFlag) {

					editItem.setIcon(R.drawable.save_white);
					toggleEdit();
				}
				else {
					if (textEmail.getText().toString().trim().length() > 0) {
						CharSequence email = textEmail.getText();
						if(Patterns.EMAIL_ADDRESS.matcher(email).matches()){
							editItem.setIcon(R.drawable.edit);
							toggleEdit();
						}
						else{//not matching the email pattern, thus should present in an error
							new AlertDialog.Builder(ProfileActivity.this)
							.setTitle(getString(R.string.invalid_email_title))
							.setMessage(R.string.invalid_email)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).show();
						}
					}
					else {
						new AlertDialog.Builder(ProfileActivity.this)
						.setTitle(getString(R.string.invalid_email_title))
						.setMessage(R.string.invalid_email)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
					
					}

				}
				// Returning false leaves the click unconsumed, so the activity's normal menu
				// handling still runs.
				return false;
			}
		});

		getSupportActionBar().setTitle("");
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The feed adapter drives list navigation; the item id is used both as a Settings
		// identifier and as the children's UserFeedID.
		getSupportActionBar().setListNavigationCallbacks(userFeedSpinnerAdapter, new ActionBar.OnNavigationListener() {

			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				updateUserInfo(daoSession.getSettingsDao().load(id));
				settings = daoSession.getSettingsDao().load(id);
				selectedUserFeed = position;
				// Replaces the in-memory list with the stored children of the chosen feed, so
				// children added but not yet saved are no longer shown.
				childrenList = new ArrayList<Child>(daoSession.getChildDao().queryBuilder().where(ChildDao.Properties.UserFeedID.eq(id)).list());
				refresh();
				return true;
			}
		});

		return true;
	}
	
	/**
	 * Creates jsonObject when it is absent; a JSONException from put is printed and ignored.
	 */
	public void setJsonObj(String key, String value) {
		if (jsonObject == null)
			jsonObject = new JSONObject();
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the feed's children from the database, not from childrenList, and sends each one's
	 * name, surname and grade identifier.
	 */
	public JSONArray getChildren(UserFeed feed) {
		List<Child> storedChildren = daoSession.getChildDao().queryBuilder().where(ChildDao.Properties.UserFeedID.eq(feed.getIdentifier())).list();
		JSONArray array = new JSONArray();
		for (int x = 0; x < storedChildren.size(); x++) {
			JSONObject object = new JSONObject();
			// Each put has its own try, so a failure on one key still leaves the other keys in the
			// entry.
			try {
				object.put("name", storedChildren.get(x).getName());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				object.put("surname", storedChildren.get(x).getSurname());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				object.put("grade", storedChildren.get(x).getGrade());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(object);
		}

		return array;
	}

}
