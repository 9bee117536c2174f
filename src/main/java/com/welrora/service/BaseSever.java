/*
 * Keeps a background watchdog that, once started with the base-server action, polls every five
 * seconds and starts the connection service only when the shared Bluetooth core exists, is not in
 * state 1, 2 or 3, and the local adapter is enabled. A receiver registered in onStart keeps
 * SmartWatchApp's adapter-enabled flag in step with system Bluetooth on/off broadcasts, which the
 * polling task reads. The same receiver stops the service on the close action. onStart replaces
 * any earlier receiver and timer before creating new ones, and onDestroy releases both.
 */
package com.welrora.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.util.WLog;

import java.util.Timer;
import java.util.TimerTask;

public class BaseSever extends Service {
    protected static final String TAG = BaseSever.class.getSimpleName();
    Context mContext;
    BASENotificationReceiver baseNotificationReceiver = null;
    /**
     * Single polling timer; a matching onStart replaces it and onDestroy cancels it.
     */
    Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only: binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        mContext = this;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister and null the receiver so it is not unregistered a second time, which would
        // throw IllegalArgumentException.
        if (baseNotificationReceiver != null) {
            unregisterReceiver(baseNotificationReceiver);
            baseNotificationReceiver = null;
        }

        if (timer != null) {
            timer.cancel();
        }
        Log.e(TAG, ".....................baseserver.....关闭了.......");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // onStart can run many times for one service instance; unregistering the old receiver
        // first keeps exactly one registered.
        if (baseNotificationReceiver != null) {
            unregisterReceiver(baseNotificationReceiver);
        }
        baseNotificationReceiver = new BASENotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.base.close");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        registerReceiver(baseNotificationReceiver, intentFilter);

        // Only the base-server action starts polling; any other start just refreshes the receiver.
        // A null intent is possible when the system restarts the service, hence the check.
        if (intent != null && "android.intent.action.base.basesever".equals(intent.getAction())) {
            // 每5秒检查一次连接状态，未连接且蓝牙已开启时启动连接服务
            if (timer != null) {
                // Cancel the previous timer so repeated starts never run several polling loops at
                // once.
                timer.cancel();
            }
            timer = new Timer();
            // First run happens immediately (delay 0), then every 5000 ms on the Timer's own
            // thread, not the main thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The checks are ordered: a missing core and core states 3, 1 or 2 only log,
                    // and the adapter flag is checked last. For example, state 0 with the adapter
                    // on reaches the else branch every five seconds.
                    if (SmartWatchApp.bluetoothCore == null) {
                        Log.e(TAG, "service is null");
                    } else if (SmartWatchApp.bluetoothCore.getState() == 3) {
                        Log.e(TAG, "1-------------------------111111---------------------------1");
                    } else if (SmartWatchApp.bluetoothCore.getState() == 1
                            || SmartWatchApp.bluetoothCore.getState() == 2) {
                        Log.e(TAG, "3-------------------------3333333--------------------------3");
                    } else if (!SmartWatchApp.localeBluetoothIsEnabled) {  //蓝牙没有打开
                        Log.e(TAG, "2-------------------------222222---------------------------2");
                    } else {
                        Log.e(TAG, "come in..........................0");
                        Intent locIntent = new Intent("android.intent.action.smartService");
                        // The address is read from the intent captured when the timer was created,
                        // so the base-server intent must carry extras with BlueAddress.
                        locIntent.putExtra("BlueAddress", intent.getExtras().getString("BlueAddress"));
                        // setPackage makes the intent explicit to this app, which recent Android
                        // versions require for startService.
                        startService(locIntent.setPackage(getPackageName()));
                    }
                }
            }, 0, 1000 * 5);
        }
    }

    public class BASENotificationReceiver extends BroadcastReceiver {
        /**
         * Private constructor: only the enclosing service creates instances.
         */
        private BASENotificationReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.base.close")) {
                // Stopping leads to onDestroy, which unregisters this receiver and cancels the
                // timer.
                BaseSever.this.stopSelf();
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields ERROR, which falls to the default case and leaves the
                // flag unchanged.
                int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (extra) {
                    // Intermediate turning-on/turning-off states are ignored; only the final
                    // states update the flag the polling task reads.
                    case BluetoothAdapter.STATE_ON://开启成功通知
                        WLog.e(TAG, "接收到蓝牙状态改变  Bluetooth on");
                        SmartWatchApp.setLocaleBlueIsEnabled(true);
                        break;
                    case BluetoothAdapter.STATE_OFF://关闭通知
                        WLog.e(TAG, "接收到蓝牙状态改变 Bluetooth off");
                        SmartWatchApp.setLocaleBlueIsEnabled(false);
                        break;
                    default:
                        break;
                }

            }
        }
    }
}
