/*
 * Backs a spinner that lists the regions of one country, with a chosen region moved to the top.
 * setCountry builds the list from the country's regions, using the application settings' default
 * region when the country is the default country, and then notifies the spinner. The selected
 * position is kept in SharedPreferencesManager rather than in this object.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.CountryDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Country;
import com.d6.lib.models.Region;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class CountrySpinnerAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<Region> countryArrayList = new ArrayList<>();
    private DaoSession daoSession;
    private int lastSelected;
    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Starts with an empty list; nothing appears until setCountry is called.
     */
    public CountrySpinnerAdapter(Context context, DaoSession daoSession){
        this.daoSession = daoSession;
        this.context = context;
        lastSelected = -1;
        sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
    }

    @Override
    public int getCount(){
        return countryArrayList.size();
    }

    @Override
    public Object getItem(int position){
        return countryArrayList.get(position);
    }

    @Override
    public long getItemId(int position){
        // Ids are region ids, matching hasStableIds returning true.
        return countryArrayList.get(position).getId();
    }

    @Override
    public boolean hasStableIds(){
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        TextView textView;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            textView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(textView);
        }
        textView = (TextView) convertView.getTag();
        textView.setText(countryArrayList.get(position).getName());
        // White text is applied on each bind, in the system dropdown layout, so recycled rows keep
        // the same colour.
        textView.setTextColor(context.getResources().getColor(android.R.color.white));
        return convertView;
    }

    @Override
    public int getItemViewType(int position){
        return 0;
    }

    @Override
    public int getViewTypeCount(){
        return 1;
    }

    @Override
    public boolean isEmpty(){
        return countryArrayList.isEmpty();
    }

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    /**
     * The position is written to SharedPreferencesManager, so it outlives this adapter instance.
     */
    public void setLastSelected(int position){
        sharedPreferencesManager.setSelectedRegion(position);

    }

    public int getLastSelected(){
        return sharedPreferencesManager.getSelectedRegion();

    }


    public void setCountry(Country country){
        // The context passed to the constructor must be the D6CommunicatorApplication instance, or
        // this cast throws ClassCastException.
        Settings settings = ((D6CommunicatorApplication) context).getApplicationSettings();
        settings.getDefaultCountry();

        daoSession.getCountryDao().queryBuilder().where(CountryDao.Properties.Id.eq(settings.getDefaultCountry())).list();

        // For the default country the saved default region id is moved to the front; for any other
        // country 0 is passed, so the first region stays first unless one has id 0.
        countryArrayList = new ArrayList<>(setDefualt(country.getRegionList(), country.getId().equals(settings.getDefaultCountry())?safeLongToInt(settings.getDefaultRegion()): 0));

        notifyDataSetChanged();
    }

    /**
     * Returns the region with the given id first, then the others in their original order; with no
     * match the first region leads. Example: ids 3, 5, 8 with id 5 give 5, 3, 8; with id 9 they
     * give 3, 5, 8. An empty list gives an empty list.
     */
    public ArrayList<Region> setDefualt(List<Region> LIST, int id)
    {
        Region temp = null;
        if(LIST.size() > 0) {
            temp = LIST.get(0);
        }

        for (Region rr : LIST)
        {
            if (rr.getId() == id)
            {
                temp = rr;
                break;
            }
        }

        ArrayList<Region> finalLIST = new ArrayList<Region>();

        if (temp != null)
            finalLIST.add(temp);
        for (Region r : LIST)
        {
            // Regions with the same id as the leading region are left out, so the leader is not
            // listed twice.
            if (temp != null && r.getId() != temp.getId())
            {
                finalLIST.add(r);
            }
        }

        return finalLIST;
    }



    /**
     * Narrows a long to an int, throwing IllegalArgumentException when the value lies outside the
     * int range, for example 3000000000L, rather than letting it wrap.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }

        Log.i("AJ -------->", (int)l+"");
        return (int) l;
    }
}
