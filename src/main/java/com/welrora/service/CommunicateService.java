/*
 * Sends the phone's contacts to the watch on request. A start with the isopen action registers a
 * receiver and then broadcasts a phone-contact request and a SIM-contact request to it. For each
 * request whose preference is enabled, the receiver reads the contacts and sends each one through
 * BtServicUtil as six values paired with command codes 0x51 to 0x56. The other two start actions
 * only rebroadcast the matching request, which this service handles only if an earlier isopen
 * start registered the receiver. SmartWatchApp.stopboolcommun is set true on every start and false
 * on destroy, when a stopboolallstop broadcast is also sent; a smartService.stop broadcast makes
 * the receiver stop the service.
 */
package com.welrora.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.welrora.modle.CommunicateInfo;
import com.welrora.smartwatch.SmartWatchApp;

import java.util.ArrayList;

public class CommunicateService extends Service {
    public String TAG = "CommunicateService+devuser";
    /**
     * Null until an isopen start; onDestroy checks it before unregistering.
     */
    CommunicateReceiver mCommunicateReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Set before the null check, so even a restart with a null intent marks the flag.
        SmartWatchApp.stopboolcommun = true;
        // The system may redeliver a null intent on restart; there is no action to dispatch then.
        if (intent == null || intent.getAction() == null)
            return;

        // The broadcast reaches this service only through a receiver registered by an earlier
        // isopen start.
        if (intent.getAction().equals("android.intent.action.communicateid.phonecontacts")) {
            Intent locIntent = new Intent("android.intent.action.communicateid.phonecontacts");
            sendBroadcast(locIntent);
        }
        if (intent.getAction().equals("android.intent.action.communicateid.simcontacts")) {
            Intent locIntent = new Intent("android.intent.action.communicateid.simcontacts");
            sendBroadcast(locIntent);
        }

        // The receiver is registered before the two requests below are sent, so they can reach it.
        if (intent.getAction().equals("android.intent.action.communicateid.isopen")) {  //开启服务
            Log.e(TAG, "开启服务 通讯录服务-->CommunicateService--ISOPEN");
            mCommunicateReceiver = new CommunicateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.communicateid.phonecontacts");
            intentFilter.addAction("android.intent.action.communicateid.simcontacts");
            intentFilter.addAction("android.intent.action.smartService.stop");//停止服务
            // On Android 13 (TIRAMISU) and later, RECEIVER_NOT_EXPORTED limits senders to this app
            // and the system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mCommunicateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mCommunicateReceiver, intentFilter);
            }
            //  发送广播 发送所有通讯录 联系人
            Intent locIntent = new Intent("android.intent.action.communicateid.phonecontacts");
            Intent locIntent2 = new Intent("android.intent.action.communicateid.simcontacts");
            // Both requests go out together and are handled independently, each gated by its own
            // preference.
            sendBroadcast(locIntent);
            sendBroadcast(locIntent2);

        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run without an isopen start ever registering the receiver, so guard the
        // unregister.
        if (mCommunicateReceiver != null) {
            unregisterReceiver(mCommunicateReceiver);
            mCommunicateReceiver = null;
        }
        SmartWatchApp.stopboolcommun = false;
        // Tells listeners this service has stopped, after stopboolcommun has been cleared.
        Intent locIntent = new Intent("android.intent.action.stopboolallstop");
        sendBroadcast(locIntent);
        Log.e(TAG, "停止 通讯设置CommunicateService服务及相应该的监听smartApp.stopboolcommun=" + SmartWatchApp.stopboolcommun);
    }


    private class CommunicateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String strTempAction = intent.getAction();
            // The phone and SIM branches mirror each other and differ only in preference key, the
            // source string passed to getPhoneContacts and the trailing type value, "1" or "2".
            if (strTempAction.equals("android.intent.action.communicateid.phonecontacts")) {
                boolean tempValue;
                SharedPreferences preferences = getSharedPreferences(
                        SmartWatchApp.SHARED_PREFENCE, MODE_PRIVATE);
                // Defaults to false, so contacts are sent only after the user turns the preference
                // on.
                tempValue = preferences.getBoolean("checkbox_preference_communicate_phone", false);
                if (tempValue) {
                    Log.e(TAG, "发送手机联系人");
                    // size() is called on the result directly, so getPhoneContacts must return a
                    // list, possibly empty, never null.
                    ArrayList<CommunicateInfo> arrayList_Phone = BtServicUtil.getPhoneContacts(context, "PHONE", SmartWatchApp.ContactNumber, 0);
                    if (arrayList_Phone.size() > 0) {
                        for (int i = 0; i < arrayList_Phone.size(); i++) {
                            // One message per contact: display name, three numbers, attribute and
                            // source marker "1" for phone contacts.
                            ArrayList<String> sendCommun = new ArrayList<>();
                            sendCommun.add(arrayList_Phone.get(i).getDisplay_name());
                            sendCommun.add(arrayList_Phone.get(i).getP_number1());
                            sendCommun.add(arrayList_Phone.get(i).getP_number2());
                            sendCommun.add(arrayList_Phone.get(i).getP_number3());
                            sendCommun.add(arrayList_Phone.get(i).getP_attri());
                            sendCommun.add("1");

                            // The command list is rebuilt per contact with six codes, in the same
                            // order and count as the six values above.
                            ArrayList<String> sendCommuncmd = new ArrayList<>();
                            sendCommuncmd.add("0x51");
                            sendCommuncmd.add("0x52");
                            sendCommuncmd.add("0x53");
                            sendCommuncmd.add("0x54");
                            sendCommuncmd.add("0x55");
                            sendCommuncmd.add("0x56");
                            BtServicUtil.SendAllMsgs(sendCommun, sendCommuncmd, "communicateID", 0);
                            Log.e(TAG, arrayList_Phone.get(i).toString());
                        }
                    }
                }
                // When boolFirstpage is set, boolcommun is cleared and announced after the
                // request, whether or not any contact was sent.
                if (SmartWatchApp.boolFirstpage) {
                    SmartWatchApp.boolcommun = false;
                    Intent locIntent = new Intent("android.intent.action.boolcommun");
                    sendBroadcast(locIntent);
                }
            } else if (strTempAction.equals("android.intent.action.communicateid.simcontacts")) {
                boolean tempValue;
                SharedPreferences preferences = getSharedPreferences(
                        SmartWatchApp.SHARED_PREFENCE, MODE_PRIVATE);
                tempValue = preferences.getBoolean("checkbox_preference_communicate_sim", false);
                if (tempValue) {
                    Log.e(TAG, "发送SIM卡联系人");
                    // Same read as the phone branch, but with source "SIM".
                    ArrayList<CommunicateInfo> arrayList_Sim = BtServicUtil.getPhoneContacts(context, "SIM", SmartWatchApp.ContactNumber, 0);
                    if (arrayList_Sim.size() > 0) {
                        for (int i = 0; i < arrayList_Sim.size(); i++) {
                            ArrayList<String> sendCommun = new ArrayList<>();
                            sendCommun.add(arrayList_Sim.get(i).getDisplay_name());
                            sendCommun.add(arrayList_Sim.get(i).getP_number1());
                            sendCommun.add(arrayList_Sim.get(i).getP_number2());
                            sendCommun.add(arrayList_Sim.get(i).getP_number3());
                            sendCommun.add(arrayList_Sim.get(i).getP_attri());
                            // "2" marks SIM contacts, where the phone branch sends "1".
                            sendCommun.add("2");

                            ArrayList<String> sendCommuncmd = new ArrayList<>();
                            sendCommuncmd.add("0x51");
                            sendCommuncmd.add("0x52");
                            sendCommuncmd.add("0x53");
                            sendCommuncmd.add("0x54");
                            sendCommuncmd.add("0x55");
                            sendCommuncmd.add("0x56");
                            BtServicUtil.SendAllMsgs(sendCommun, sendCommuncmd, "communicateID", 0);
                            Log.e(TAG, arrayList_Sim.get(i).toString());
                        }
                    }
                }
                if (SmartWatchApp.boolFirstpage) {
                    SmartWatchApp.boolcommun = false;
                    Intent locIntent = new Intent("android.intent.action.boolcommun");
                    sendBroadcast(locIntent);
                }
            } else if (intent.getAction().equals("android.intent.action.smartService.stop")) {//停止服务
                Log.e(TAG, "comunstop..........");
                // stopSelf leads to onDestroy, which unregisters this receiver and broadcasts
                // stopboolallstop.
                stopSelf(); //关闭服务
            }
        }
    }


}
