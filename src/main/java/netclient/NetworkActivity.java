/*
 * ActivityGroup base whose isNetworkAvailable is true only when the connectivity service exists
 * and reports an active network that is connected.
 */
package netclient;

import android.app.ActivityGroup;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkActivity extends ActivityGroup
{
	
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    if(cm == null)
	        return false;
	    NetworkInfo network = cm.getActiveNetworkInfo();
	    if(network == null)
	        return false;
	    return network.isConnected();
	}}
