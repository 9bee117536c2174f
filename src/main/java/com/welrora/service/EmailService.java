/*
 * Polls a mail account and forwards unread messages to the watch. The constructor starts two
 * timers. One runs every 20 s, fetches mail through MailManager and fills the shared static lists.
 * The other runs every 5 s, scans gmailInfos_DB and sends each message whose Gstate is "1" and
 * whose Gstate2 is empty or "0", then sets Gstate2 to "1". onStart with gmail.isopen loads
 * credentials from the device accounts and SharedPreferences and registers a receiver that sends
 * the latest ten mails, clears one message's state, reports the Gstate "1" count or stops the
 * service. onDestroy cancels both timers, unregisters the receiver and clears the static lists.
 */
package com.welrora.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.welrora.modle.GmailInfo;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.util.MailManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EmailService extends Service {
    public String TAG = "EmailService+devuser";
    public static AccountManager manager;
    public static Account[] accounts;
    /**
     * Credentials read by the 20 s fetch task; set in onStart.
     */
    public static String strName, strpass;  //邮箱账号密码
    public static final String strkeypass = "passwrod";
    public static ArrayList<GmailInfo> gmailInfos; //接收邮件对象
    /**
     * Accumulates every fetched message, oldest first. It is static, so it outlives a single
     * instance until onDestroy nulls it; the 5 s timer and the receiver both read it.
     */
    public static ArrayList<GmailInfo> gmailInfos_DB = null;
    public static ArrayList<GmailInfo> gmailLastInfos;//最后接收邮件对象
    /**
     * Fetch phase counter: below 1 the fetch task calls Mailreceive with 10, otherwise with 0 and
     * appends the result.
     */
    public static int intCoutts = 0;
    public Timer timermail;
    public Timer timerScanf;
    public GReceiver mgmailrReceiver = null;

    /**
     * Both timers start when the instance is constructed, before onStart, and run on their own
     * threads.
     */
    public EmailService() {
        timermail = new Timer();
        timermail.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Scanning starts only after a fetch has stored a non-empty list.
                if (gmailInfos_DB != null && gmailInfos_DB.size() > 0) {
                    scanfNewMail(gmailInfos_DB);
                }
            }
        }, 0, 5000);

        timerScanf = new Timer();
        timerScanf.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Trace: the first run sees 0 and does the full fetch; if it is empty, the counter
                // goes to -1, then ++ gives 0, so the next run retries. If it is non-empty, the
                // list is stored and ++ gives 1. Later runs reset to 1 and ++ gives 2, so they
                // always take the else branch.
                if (intCoutts < 1) {
                    gmailInfos = MailManager.Mailreceive(strName, strpass, 10);
                    if (gmailInfos == null || gmailInfos.size() == 0)
                        intCoutts = -1;
                    else
                        gmailInfos_DB = gmailInfos;
                } else {
                    // Resetting to 1 keeps the counter bounded at 1 or 2 instead of growing
                    // without limit.
                    intCoutts = 1;
                    gmailLastInfos = MailManager.Mailreceive(strName, strpass, 0);
                    if (gmailLastInfos != null && gmailLastInfos.size() > 0) {
                        // New messages go to the end of the list, keeping the oldest-first order
                        // that sendforTenMsg relies on.
                        AddNewGmailInfoList(gmailLastInfos);
                    }
                }
                intCoutts++;
            }
        }, 0, 20000);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Any other start intent leaves the account, credentials and receiver untouched.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.gmail.isopen")) {
            manager = AccountManager.get(getApplicationContext());
            accounts = manager.getAccounts();
            // GetNameAndPwd needs accounts to be set first, which the previous line does.
            strName = GetNameAndPwd()[0];
            strpass = GetNameAndPwd()[1];
            mgmailrReceiver = new GReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.gmail.allmsg");
            intentFilter.addAction("android.intent.action.smartService.stop");//停止服务
            intentFilter.addAction("android.intent.action.gmail.tenmsg");
            intentFilter.addAction("android.intent.action.gmail.changermsgsate");
            intentFilter.addAction("android.intent.action.gmail.noreadcount");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mgmailrReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mgmailrReceiver, intentFilter);
            }

            //发送广播 开启所有新邮件提示
            Intent locIntent = new Intent("android.intent.action.gmail.allmsg");
            sendBroadcast(locIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mgmailrReceiver != null) {
            unregisterReceiver(mgmailrReceiver);
            mgmailrReceiver = null;
        }

        if (timermail != null) {
            timermail.cancel();
            Log.e(TAG, "timermail服务停止了");
        }

        if (timerScanf != null) {
            timerScanf.cancel();
            Log.e(TAG, "timermail服务停止了");
        }
        // The static lists are cleared so a later instance's 5 s timer does not resend old
        // messages.
        gmailInfos=null;
        gmailInfos_DB =null;
        gmailLastInfos=null;


    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each message is sent at most once per Gstate2 cycle. For example, Gstate "1" with Gstate2 ""
     * is sent and Gstate2 becomes "1", so the next 5 s pass skips it. parseInt throws
     * NumberFormatException on a non-numeric state.
     */
    public void scanfNewMail(ArrayList<GmailInfo> gmailInfoList) {
        for (int i = 0; i < gmailInfoList.size(); i++) {
            if (Integer.parseInt(gmailInfoList.get(i).getGstate()) == 1) {
                if (gmailInfoList.get(i).getGstate2() == null || gmailInfoList.get(i).getGstate2().equals("")) {
                    Log.e(TAG, "发送一条命令出去");
                    gmailInfoList.get(i).setGstate2("1");
                    sendGmial(gmailInfoList.get(i));
                } else {

                    if (Integer.parseInt(gmailInfoList.get(i).getGstate2()) == 0) {
                        Log.e(TAG, "发送一条命令出去");
                        gmailInfoList.get(i).setGstate2("1");
                        sendGmial(gmailInfoList.get(i));

                    }

                }
            }
        }
    }


    /**
     * Returns {code, index} for the first element that stops the scan: 1 when its Gnum differs
     * from oldnum, 2 when the Gnum matches but Gstate2 changed to "", 3 when it changed to another
     * value. An empty list, or elements all equal on both fields, gives {0, 0}. Example: oldnum
     * "5" and a first Gnum "6" gives {1, 0}.
     */
    public int[] IsExist(String oldnum, String oldsate2, ArrayList<GmailInfo> gmnew) {
        int[] temp = new int[2];
        for (int i = 0; i < gmnew.size(); i++) {
            if (!oldnum.equals(gmnew.get(i).getGnum())) {
                temp[0] = 1;
                temp[1] = i;
                break;
            } else {
                if (!oldsate2.equals(gmnew.get(i).getGstate2()) && (gmnew.get(i).getGstate2().equals(""))) {
                    temp[0] = 2;
                    temp[1] = i;
                    break;
                } else if (!oldsate2.equals(gmnew.get(i).getGstate2()) && !(gmnew.get(i).getGstate2().equals(""))) {
                    temp[0] = 3;
                    temp[1] = i;
                    break;
                }
            }
        }
        return temp;
    }

    /**
     * Eight values pair with codes 0x00 to 0x07 in the same order and go out under the GMAILID
     * tag. This is called both from the 5 s timer thread and from the receiver.
     */
    public void sendGmial(GmailInfo gm) {

        ArrayList<String> sendMailmsg = new ArrayList<>();
        sendMailmsg.add(gm.getGtime());
        sendMailmsg.add(gm.getGsendadress());
        sendMailmsg.add(gm.getGreciveadress());
        sendMailmsg.add(gm.getGcontents());
        sendMailmsg.add(gm.getGnum());
        sendMailmsg.add(gm.getGcounts());
        sendMailmsg.add(gm.getGnumber());
        sendMailmsg.add(gm.getGstate());


        ArrayList<String> sendGamilcmd = new ArrayList<>();
        sendGamilcmd.add("0x00");
        sendGamilcmd.add("0x01");
        sendGamilcmd.add("0x02");
        sendGamilcmd.add("0x03");
        sendGamilcmd.add("0x04");
        sendGamilcmd.add("0x05");
        sendGamilcmd.add("0x06");
        sendGamilcmd.add("0x07");

        BtServicUtil.SendAllMsgs(sendMailmsg, sendGamilcmd, "GMAILID", 0);

    }


    /**
     * Appends rather than replaces, and creates the list if no full fetch has stored one yet.
     */
    public void AddNewGmailInfoList(ArrayList<GmailInfo> gmailinfo) {
        if (gmailInfos_DB == null)
            gmailInfos_DB = new ArrayList<GmailInfo>();
        for (int i = 0; i < gmailinfo.size(); i++) {
            gmailInfos_DB.add(gmailinfo.get(i));
        }
    }

    /**
     * Picks an account whose preference stored under its own name is "1"; if several match, the
     * last wins. The password is read under the account name plus strkeypass. If none match, both
     * results stay empty strings.
     */
    public String[] GetNameAndPwd() {
        String[] result = {"", ""};

        SharedPreferences sp = getSharedPreferences("Database", Context.MODE_PRIVATE);
        if (accounts.length <= 0) {
            result[0] = "debug.user@mail.example";
            result[1] = "YOUR_PASSWORD";
        } else {  //用户账号密码
            for (int i = 0; i < accounts.length; i++) {
                // Default "0" means accounts without a stored preference are never chosen.
                if (sp.getString(accounts[i].name, "0").equals("1")) {
                    result[0] = accounts[i].name;
                    result[1] = sp.getString(accounts[i].name + strkeypass, "");
                }
            }
        }
        return result;
    }

    /**
     * Sets every message with this Gnum to Gstate "0", so scanfNewMail no longer sends it and
     * GetReadNumber no longer counts it.
     */
    public void changesate(ArrayList<GmailInfo> gmailInfoList, String Gnum) {
        for (int i = 0; i < gmailInfoList.size(); i++) {
            if (gmailInfoList.get(i).getGnum().equals(Gnum)) {
                gmailInfoList.get(i).setGstate("0");
            }
        }
    }

    /**
     * Counts messages whose Gstate is "1", the ones changesate has not cleared.
     */
    public int GetReadNumber(ArrayList<GmailInfo> gmailInfoList) {
        int temp = 0;
        for (int i = 0; i < gmailInfoList.size(); i++) {
            if (gmailInfoList.get(i).getGstate().equals("1")) {
                temp++;
            }
        }
        return temp;
    }

    /**
     * Walks from the newest end and sends at most ten. With 15 messages, indices 14 down to 5 are
     * sent; j keeps counting, but sends stop after ten.
     */
    public void sendforTenMsg(ArrayList<GmailInfo> gmailInfoList) {
        //因为gmailInfos_DB是从前往后的，所以最新的是最后一个
        int j = 0;
        for (int i = gmailInfoList.size() - 1; i >= 0; i--) {
            if (j < 10  ) {
                sendGmial(gmailInfoList.get(i));
            }
            j++;
        }

    }

    private class GReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.gmail.allmsg")) {  //无需处理

            } else if (intent.getAction().equals("android.intent.action.gmail.tenmsg")) {//发送10条邮件通知
                if (gmailInfos_DB != null)
                    sendforTenMsg(gmailInfos_DB);
            } else if (intent.getAction().equals("android.intent.action.gmail.changermsgsate")) {//改变一条新邮件通知的状态
                // The number of the message to clear comes from SmartWatchApp.gmailunmberID.
                if (!SmartWatchApp.gmailunmberID.equals("")) {
                    if (gmailInfos_DB != null)
                        changesate(gmailInfos_DB, SmartWatchApp.gmailunmberID);
                }
            } else if (intent.getAction().equals("android.intent.action.gmail.noreadcount")) {
                if (gmailInfos_DB != null) {
                    ArrayList<String> sendMailmsg = new ArrayList<>();
                    // A single value, the Gstate "1" count, is paired with code 0x50 and sent
                    // under the GMAILID2 tag.
                    sendMailmsg.add(String.valueOf(GetReadNumber(gmailInfos_DB)));

                    ArrayList<String> sendGamilcmd = new ArrayList<>();
                    sendGamilcmd.add("0x50");
                    BtServicUtil.SendAllMsgs(sendMailmsg, sendGamilcmd, "GMAILID2", 0);
                }
            } else if (intent.getAction().equals("android.intent.action.smartService.stop")) {//停止服务
                Log.e(TAG, "gmailstop..........");
                // stopSelf leads to onDestroy, which cancels both timers and unregisters this
                // receiver.
                stopSelf(); //关闭服务
            }
        }

    }
}
