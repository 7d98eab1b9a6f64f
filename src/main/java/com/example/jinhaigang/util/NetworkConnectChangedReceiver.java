/*
 * Listens for Wi-Fi and connectivity broadcasts, copies them into the shared
 * AppConfig.networkState flags, and notifies the registered LoadCallback when a connection appears
 * or disappears. One onReceive call tests the intent's action against three actions in turn: Wi-Fi
 * on/off state, Wi-Fi link state, and the overall active network. The connectivity branch calls
 * the callback without a null check, so setCallback must come before such a broadcast arrives.
 */
package com.example.jinhaigang.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.example.jinhaigang.common.AppConfig;

public class NetworkConnectChangedReceiver extends BroadcastReceiver
{
	private LoadCallback callback;

	public void setCallback(LoadCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
		{
			// A missing extra reads as 0, which is WIFI_STATE_DISABLING, and that case changes
			// nothing.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

			AppLog.debug("wifiState" + wifiState);

			// Only the settled DISABLED and ENABLED states write the flag; transitional and
			// unknown states keep the last value.
			switch (wifiState)
			{
				case WifiManager.WIFI_STATE_DISABLED:
					AppConfig.networkState.setWifiEnabled(false);
					break;

				case WifiManager.WIFI_STATE_DISABLING:
					break;

				case WifiManager.WIFI_STATE_ENABLING:
					break;

				case WifiManager.WIFI_STATE_ENABLED:
					AppConfig.networkState.setWifiEnabled(true);
					break;

				case WifiManager.WIFI_STATE_UNKNOWN:
					break;
			}

		}

		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
		{
			Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra)
			{
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				NetworkInfo.State state = networkInfo.getState();
				// Every state other than CONNECTED, including CONNECTING, is recorded as
				// disconnected.
				boolean isConnected = state == NetworkInfo.State.CONNECTED;

				AppLog.debug("isConnected" + isConnected);

				if (isConnected)
				{
					AppConfig.networkState.setWifiConnected(true);
				}
				else
				{
					AppConfig.networkState.setWifiConnected(false);
				}
			}

		}

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
		{
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			AppLog.info("CONNECTIVITY_ACTION");

			NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
			if (activeNetwork != null)
			{ // if connected to internet
				if (activeNetwork.isConnected())
				{
				    // Connected networks of any other type change no flags and do not call the
				    // callback.
				    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
						AppConfig.networkState.setWifiConnected(true);
						AppConfig.networkState.setNetworkAvailable(true);

						AppLog.debug("当前WiFi连接可用 ");

						callback.onLoadEnd();

					} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

						// The Wi-Fi flag is not touched on this path, so an earlier true stays
						// set.
						AppConfig.networkState.setMobileConnected(true);
						AppConfig.networkState.setNetworkAvailable(true);

						callback.onLoadEnd();
						AppLog.debug("当前移动网络连接可用 ");
					}
				}
				else
				{
					// A network that exists but is not connected changes no flags and does not
					// call the callback.
					AppLog.debug("当前没有网络连接，请确保你已经打开网络 ");
				}

			}
			else
			{ // not connected to the internet
				AppLog.debug("当前没有网络连接，请确保你已经打开网络 ");
				// showNetworkDialog fires before the flags are cleared, so the callback still sees the
				// previous state.
				callback.showNetworkDialog();
				AppConfig.networkState.setWifiConnected(false);
				AppConfig.networkState.setMobileConnected(false);
				AppConfig.networkState.setNetworkAvailable(false);
			}
		}

	}
}
