/*
 * Keeps process-wide tracking state: impression URLs waiting for a network connection, plus the
 * current visit id and visit duration that each new hit reads.
 */
package em.app.application;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmApplication extends Application {

    private List<String> URIArrayList = new ArrayList<String>();
    private String visitId;
    private String duration;

    /**
     * Creates the shared object on the first call and returns that same object afterwards, so all
     * callers see one list and one visit state.
     */
    public static synchronized EmApplication getInstance() {
        if (mInstance == null) {
            mInstance = new EmApplication();
        }
        return mInstance;
    }

    private static EmApplication mInstance = null;

    public List<String> getURIArrayList() {
        // Each call returns a new synchronized wrapper over the same backing list, so clear()
        // through it empties the stored URIs.
        return Collections.synchronizedList(URIArrayList);
    }

    public void addURI(String uri) {

        URIArrayList.add(uri);

    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getVisitId() {

        return visitId;

    }

    public String getDuration() { return duration; }

    public void setDuration(String duration){ this.duration=duration; }

}
