/*
 * Runs the app's startup screen: it registers a network receiver with this activity as its
 * callback, starts the SDKs and a fade-in, and moves through a fixed permission chain. onLoadEnd
 * asks for location, then requestStoragePermission asks for storage, then startCountdownTimer
 * opens the next screen after a short delay. A denied permission shows a dialog that can send the
 * user to the app's settings. stepAfterSettings records which step to repeat, and onResume runs it
 * when the user returns. onDestroy cancels the timer and unregisters the receiver.
 */
package com.example.jinhaigang.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.example.jinhaigang.MainActivity
import com.example.jinhaigang.R
import com.example.jinhaigang.common.AppConfig
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getShopName
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.home.activity.SelectShopActivity
import com.example.jinhaigang.util.LoadCallback
import com.example.jinhaigang.util.NetworkConnectChangedReceiver
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.ui.CustomDialog
import com.mob.MobSDK
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport

class SplashActivity : BaseActivity(), LoadCallback {


    private val accountPrefer: SharedPreferences by lazy {
        getSharedPreferences("Account", Context.MODE_PRIVATE)
    }
    /**
     * Being lazy, the same instance is registered in registerNetworkReceiver and unregistered in
     * onDestroy.
     */
    private val mNetworkConnectChangedReceiver: NetworkConnectChangedReceiver by lazy { NetworkConnectChangedReceiver() }
    /** The startup step to run again when the user comes back from the app's settings. */
    private var stepAfterSettings: (() -> Unit)? = null
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still pending.
     */
    private var countDownTimer: CountDownTimer? = null


    /**
     * Shown when storage is denied. Neither button leaves the chain stuck: settings retries
     * storage on return, and declining starts the countdown anyway.
     */
    private fun showPermissionDialog() {
        val contentView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_permission, null, false)
        val dialog = AlertDialog.Builder(this)
            .setView(contentView)
            .create()
        // Back and outside touches are both blocked, so one of the two buttons has to be pressed.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        val positiveBtn = contentView.findViewById<Button>(R.id.btn_dialog_permission_positive)
        val negativeBtn = contentView.findViewById<Button>(R.id.btn_dialog_permission_negative)
        positiveBtn.setOnClickListener {
            // On return the storage permission is checked again.
            stepAfterSettings = { requestStoragePermission() }
            openAppDetailSettings()
            dialog.dismiss()
        }
        negativeBtn.setOnClickListener {

            startCountdownTimer()
            dialog.dismiss()
        }

    }

    /**
     * 定位权限弹框 提示用户授予定位权限
     */
    private fun showLocationPermissionDialog() {
        // Uses the same layout as the storage dialog and replaces only its body text, so the
        // buttons work as in that dialog.
        val contentView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_permission, null, false)
        val dialog = AlertDialog.Builder(this)
            .setView(contentView)
            .create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        val contentTv = contentView.findViewById<TextView>(R.id.tv_dialog_permission_content)
        contentTv.text = "为了能够正常使用本应用,请授予定位权限"
        val positiveBtn = contentView.findViewById<Button>(R.id.btn_dialog_permission_positive)
        val negativeBtn = contentView.findViewById<Button>(R.id.btn_dialog_permission_negative)

        positiveBtn.setOnClickListener {
            // On return the startup chain starts again from the location permission.
            stepAfterSettings = { onLoadEnd() }
            openAppDetailSettings()
            dialog.dismiss()
        }
        // Declining is not fatal here: the chain carries on to the storage request without
        // location.
        negativeBtn.setOnClickListener {

            requestStoragePermission()
            dialog.dismiss()
        }

    }

    private fun registerNetworkReceiver() {
        val filter = IntentFilter()
        // All three connectivity and Wi-Fi actions go to the same receiver.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        filter.addAction("android.net.wifi.STATE_CHANGE")
        // The callback is set before registering, so the receiver already points at this activity
        // when it starts getting broadcasts.
        mNetworkConnectChangedReceiver.setCallback(this)
        registerReceiver(mNetworkConnectChangedReceiver, filter)
    }

    private fun startCountdownTimer() {
        // Runs 2000 ms in total; onTick does nothing, so only onFinish matters. onDestroy cancels
        // it, so a splash left early opens nothing.
        countDownTimer = object : CountDownTimer(2000, 1000) {
            override fun onFinish() {

                val intent = Intent()
                // initData has already set the token; here it is copied again only when non-empty.
                if (getToken().isNotEmpty()) {
                    AppConfig.setToken(getToken())
                }

                val shopName = getShopName(this@SplashActivity)
                // With no saved shop name the user first picks a shop, and the "type" extra marks
                // the launch as coming from the splash. Otherwise the main screen opens.
                if (shopName.isNullOrEmpty()) {
                    intent.setClass(this@SplashActivity, SelectShopActivity::class.java)
                    intent.putExtra("type", "splash")
                } else {
                    intent.setClass(this@SplashActivity, MainActivity::class.java)
                }

                startActivity(intent)
                // Finishing removes the splash, so back does not return to it.
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {

            }

        }.start()
    }

    private fun openAppDetailSettings() {
        val intent = Intent()
        // NEW_TASK opens the settings page in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The "package" URI makes the settings page show this app's details.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    @SuppressLint("CheckResult")
    override fun onLoadEnd() {
        // Below API 23 permissions are granted at install, so location is skipped and the chain
        // goes straight to storage.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // RxPermissions emits true only when every requested permission is granted. Here,
            // granting one location permission alone still counts as denied.
            RxPermissions(this)
                .request(
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION

                )
                .subscribe {
                    if (it) {
                        requestStoragePermission()
                    } else {
                        showLocationPermissionDialog()
                    }
                }
        } else {
            requestStoragePermission()
        }
    }

    override fun initData() {
        //注册网络状态变化广播
        registerNetworkReceiver()
        //初始化MobSDK
        MobSDK.init(applicationContext, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET")
        //初始化Bugly
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
        // The fade runs from 30% to full opacity over 2500 ms. The countdown is 2000 ms, so the
        // next screen can open before the fade ends.
        val animation = AlphaAnimation(0.3f, 1f).also {
            it.duration = 2500
        }
        findViewById<LinearLayout>(R.id.lin_splash_root).startAnimation(animation)

        AppConfig.setToken(getToken())
        // The API client is set up after the token is in AppConfig.
        ApiClient.getInstance().init(applicationContext)

    }


    /**
     * Public and reached from several places: after location, after either location button, and
     * after a return from settings.
     */
    @SuppressLint("CheckResult")
    //权限
    fun requestStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            RxPermissions(this)
                .request(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe {
                    if (it) {
                        startCountdownTimer()
                    } else {
                        //没有许可 弹框提示用户
                        showPermissionDialog()
                    }
                }
        } else {
            startCountdownTimer()

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onResume() {
        super.onResume()
        // The step is cleared before it runs, so later resumes do not repeat it. The step may
        // store a new one if it opens settings again.
        stepAfterSettings?.let {
            stepAfterSettings = null
            it()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        // The receiver is unregistered here without a check, so registerNetworkReceiver must have
        // run first.
        unregisterReceiver(mNetworkConnectChangedReceiver)
    }

    override fun showNetworkDialog() {
        // Shown through the LoadCallback interface. The positive button opens the general system
        // settings, not this app's details page, and the negative button only dismisses.
        val builder = CustomDialog.Builder(this)
        builder.setTitle("网络不给力，请检查网络设置")
        builder.setPositiveButton({
            startActivity(Intent(Settings.ACTION_SETTINGS))
            it.dismiss()
        }, "去设置")
        builder.setNegativeButton({
            it.dismiss()
        }, "我知道了")
        builder.build().show()
    }
}
