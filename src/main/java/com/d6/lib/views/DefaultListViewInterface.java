/*
 * Declares four methods that supply default content: a name taken from the application, a title
 * and body chosen by an int language value, and an int image.
 */
package com.d6.lib.views;

import com.d6.lib.D6CommunicatorApplication;

public interface DefaultListViewInterface {

	public String getDefaultName(D6CommunicatorApplication application);

	public String getDefaultTitle(int languageSelected);

	public String getDefaultBody(int languageSelected);

	public int getDefaultImage();
}
