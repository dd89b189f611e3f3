/*
 * Keeps named string settings in the private SharedPreferences file "ServiceConfig", reached
 * through one lazily created shared instance.
 */
package com.netease.game.fruitflow.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerConfig{
	static final String TAG = "ServerConfig";

	private Context mContext;
	private SharedPreferences mConfig;
	private static ServerConfig m_nInstances;

	public ServerConfig(Context aContext){
		mContext = aContext;
		mConfig = mContext.getSharedPreferences("ServiceConfig", Context.MODE_PRIVATE);
	}

	/**
	 * The first call's context creates the instance; later calls return it whatever context they
	 * pass.
	 */
	public static ServerConfig getInstance(Context aContext) {
		if (m_nInstances == null)
		{
			m_nInstances = new ServerConfig(aContext);
		}

		return m_nInstances;
	}

	public void setConfigItem(String a_pItemName,String a_pItemValue){
		SharedPreferences.Editor tEdit = mConfig.edit();
		tEdit.putString(a_pItemName, a_pItemValue);
		tEdit.commit();
	}

	public String getConfigItem(String a_pItemName){
		// Returns an empty string for an item that was never set.
		return mConfig.getString(a_pItemName, "");
	}

}
