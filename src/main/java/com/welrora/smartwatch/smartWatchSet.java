/*
 * Shows the settings screen for one watch feature and turns each toggle into a stored flag plus a
 * service start, stop or update. onCreate reads the feature passed in the launching Intent and
 * loads its stored state through SmartWatchTableHelper. It then fills up to four rows: a title
 * that opens the feature's own settings screen, an enable switch, a notification switch and a
 * new-event switch. Each switch writes its column through SmartWatchTableHelper.updateType and
 * then calls startSevericAll, which maps the feature id to a service and intent action.
 * getChagerName supplies the label resource ids for the header, title and enable rows.
 */
package com.welrora.smartwatch;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnedor.smartwatch.R;
import com.welrora.db.SmartWatchTableHelper;
import com.welrora.modle.SmartWatchBaseInfo;
import com.welrora.modle.SmartWatchModleShow;
import com.welrora.notices.running.RunningActivity;
import com.welrora.smartwatch.music.MusicService;
import com.welrora.util.ServiceUitl;

import java.util.List;

public class smartWatchSet extends BaseActivity {
    private static final String TAG = "smartWatchSet";
    private AlertDialog alertDialog;
    private LinearLayout submit_SetFeatureShow, submit_SetFeatureOpenEnabler, submit_SetFeatureInformEnabler, submit_SetNewEventFeatureEnabler;
    /**
     * Set to the activity itself when the instance is built, so the click and check listeners
     * below can start activities and services through it.
     */
    private Context mContext = this;
    private TextView TextTag;
    /* 取得Service状态 */
    ActivityManager mActivityManager;
    /**
     * Shared with startSevericAll, which refreshes it on every call, so it always reflects the
     * services running at the moment of the latest toggle.
     */
    List<ActivityManager.RunningServiceInfo> mServiceList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartwatch_feature_configuration);
        // Must be fetched before any listener is attached, because every switch change ends in
        // startSevericAll, which queries this manager for the running services.
        mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        Intent intent = this.getIntent();
        // The caller passes the feature description as a Serializable extra under "smartinfo"; its
        // app id selects the labels, the settings screen, the stored row and the service used
        // throughout this screen.
        final SmartWatchModleShow smartinfo = (SmartWatchModleShow) intent.getExtras().getSerializable("smartinfo");
        // Loads the stored switch state (enabled, notify, new event) for the same app id; the
        // show-mode flags come from smartinfo while the on/off values come from this record.
        final SmartWatchBaseInfo smartbase = smartinfo != null
                ? SmartWatchTableHelper.getFileInfoByName(this, smartinfo.getAppId()) : null;
        TextTag = (TextView) findViewById(R.id.AccyScreenFeatureHeader);
        submit_SetFeatureShow = (LinearLayout) findViewById(R.id.SetFeatureShow);
        submit_SetFeatureOpenEnabler = (LinearLayout) findViewById(R.id.SetFeatureOpenEnabler);
        submit_SetFeatureInformEnabler = (LinearLayout) findViewById(R.id.SetFeatureInformEnabler);
        submit_SetNewEventFeatureEnabler = (LinearLayout) findViewById(R.id.SetNewEventFeatureEnabler);

        // All rows are filled only when a feature was passed; otherwise the layout is left as
        // inflated with no labels or listeners.
        if (smartinfo != null) {
            TextTag.setText(getChagerName(smartinfo, 1));
            // A mode flag of 1 keeps the title row and makes its text a link; any other value
            // empties the row entirely.
            if (smartinfo.getAppModeSetShow() == 1) {
                TextView setTitle = (TextView) submit_SetFeatureShow.findViewById(R.id.setTitleRowHeader);
                setTitle.setText(getChagerName(smartinfo, 2));
                setTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks the settings screen by app id, e.g. "findID" opens SmartFindSet.
                        // Ids with no branch here, such as "musicplayID" or "golfID", leave the
                        // title tappable with no effect.
                        if (smartinfo.getAppId().equals("phoneID")) {
                            Intent tempIntent = new Intent(smartWatchSet.this,
                                    SmartPhoneSet.class);
                            startActivity(tempIntent);
                        } else if (smartinfo.getAppId().equals("msgID")) {
                            Intent tempIntent = new Intent(smartWatchSet.this,
                                    SmartMsgSet.class);
                            startActivity(tempIntent);
                        } else if (smartinfo.getAppId().equals("weicallID")) {
                            // This screen is addressed by its class name as a string, so the
                            // target is resolved only when the activity is started rather than
                            // checked at build time.
                            Intent tempIntent = new Intent();
                            tempIntent.setClassName(smartWatchSet.this, "com.welrora.smartwatch.SmartWeiCallSet");
                            startActivity(tempIntent);
                        } else if (smartinfo.getAppId().equals("notifyID")) {
                            mContext.startActivity(new Intent(mContext,
                                    EditNotificationActivity.class));
                        } else if (smartinfo.getAppId().equals("findID")) {
                            Intent tempIntent = new Intent(smartWatchSet.this,
                                    SmartFindSet.class);
                            startActivity(tempIntent);
                        } else if (smartinfo.getAppId().equals("communicateID")) {
                            Intent tempIntent = new Intent(smartWatchSet.this,
                                    SmartCommunicateSet.class);
                            startActivity(tempIntent);
                        } else if (smartinfo.getAppId().equals("weatherID")) {
                            Intent tempIntent = new Intent(smartWatchSet.this,
                                    SmartWeatherSet.class);
                            startActivity(tempIntent);
                        } else if (smartinfo.getAppId().equals("screenID")) {
                            Intent tempIntent = new Intent(smartWatchSet.this,
                                    SmartWatchScreenSet.class);
                            startActivity(tempIntent);
                        } else if (smartinfo.getAppId().equals("emailID")) {
                            Intent tempIntent = new Intent(smartWatchSet.this,
                                    SmartEmailAccout.class);
                            startActivity(tempIntent);
                        }else if (smartinfo.getAppId().equals("runningID")) {
                            Intent tempIntent = new Intent(smartWatchSet.this,
                                    RunningActivity.class);
                            startActivity(tempIntent);
                        }else if (smartinfo.getAppId().equals("sceneID")) {
                            Intent tempIntent = new Intent(smartWatchSet.this,
                                    SmartWatchSetBg.class);
                            startActivity(tempIntent);
                        }else if (smartinfo.getAppId().equals("cameraID")) {
                            Intent tempIntent = new Intent(smartWatchSet.this,
                                    CameraSet.class);
                            startActivity(tempIntent);
                        }
                    }
                });

            } else {
                // Removing the children also removes this row's title view, so nothing of the
                // title row remains visible or clickable.
                submit_SetFeatureShow.removeAllViews();
            }
            // The stored enabled flag decides only the starting check state of the enable switch;
            // both branches attach listeners that behave the same way.
            if (smartbase.getAppIsEnable() == 1) {
                CheckBox SetRowCheckbox = (CheckBox) submit_SetFeatureOpenEnabler
                        .findViewById(R.id.SetRowCheckbox);
                TextView SetName1 = (TextView) submit_SetFeatureOpenEnabler
                        .findViewById(R.id.SetName1);
                // The check state is set before the listener is attached, so restoring the stored
                // value does not write the database or touch any service.
                SetRowCheckbox.setChecked(true);
                SetName1.setText(getChagerName(smartinfo, 3));
                SetRowCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        Log.d(TAG, "SetRowCheckbox_onclik() -->defalue=AppIsOpen=1");

                        // Checking writes ISENABLED 1 and asks startSevericAll to start the
                        // service; unchecking writes 0 and passes 2, which startSevericAll treats
                        // as stop. The sub-switches follow the enable switch so they cannot be
                        // changed while the feature is off.
                        if (isChecked) {
                            SmartWatchTableHelper.updateType(smartWatchSet.this,
                                    smartinfo.getAppId(), "ISENABLED", 1);
                            startSevericAll(smartinfo, 1, "OPEN");
                            // The guard matches the rows kept below: a row emptied by
                            // removeAllViews has no SetRowCheckbox left to find, so only rows
                            // still present are enabled or disabled.
                            if (smartinfo.getAppModeNotifyShow() == 1) {
                                submit_SetFeatureInformEnabler.findViewById(
                                        R.id.SetRowCheckbox).setEnabled(true);
                            }
                            if (smartinfo.getAppModeNewEventShow() == 1) {
                                submit_SetNewEventFeatureEnabler.findViewById(
                                        R.id.SetRowCheckbox).setEnabled(true);
                            }
                        } else {
                            SmartWatchTableHelper.updateType(smartWatchSet.this,
                                    smartinfo.getAppId(), "ISENABLED", 0);
                            // Any value other than 1 means off in startSevericAll; 2 is the value
                            // every off path here passes.
                            startSevericAll(smartinfo, 2, "OPEN");
                            if (smartinfo.getAppModeNotifyShow() == 1) {
                                submit_SetFeatureInformEnabler.findViewById(
                                        R.id.SetRowCheckbox).setEnabled(false);
                            }
                            if (smartinfo.getAppModeNewEventShow() == 1) {
                                submit_SetNewEventFeatureEnabler.findViewById(
                                        R.id.SetRowCheckbox).setEnabled(false);
                            }
                        }
                    }
                });
            } else {
                // Feature starts disabled: the enable switch is unchecked and the notify and
                // new-event switches, where shown, are greyed out until the user enables the
                // feature.
                CheckBox SetRowCheckbox = (CheckBox) submit_SetFeatureOpenEnabler
                        .findViewById(R.id.SetRowCheckbox);
                SetRowCheckbox.setChecked(false);
                TextView SetName1 = (TextView) submit_SetFeatureOpenEnabler
                        .findViewById(R.id.SetName1);
                SetName1.setText(getChagerName(smartinfo, 3));
                if (smartinfo.getAppModeNotifyShow() == 1) {
                    submit_SetFeatureInformEnabler.findViewById(R.id.SetRowCheckbox).setEnabled(false);
                }
                if (smartinfo.getAppModeNewEventShow() == 1) {
                    submit_SetNewEventFeatureEnabler.findViewById(R.id.SetRowCheckbox).setEnabled(false);
                }
                // Same handling as the enabled branch; only the starting state and the log text
                // differ.
                SetRowCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        Log.d(TAG, "SetRowCheckbox_onclik()-->defalue=defalue=AppIsOpen=0");
                        if (isChecked) {
                            SmartWatchTableHelper.updateType(smartWatchSet.this,
                                    smartinfo.getAppId(), "ISENABLED", 1);
                            startSevericAll(smartinfo, 1, "OPEN");
                            if (smartinfo.getAppModeNotifyShow() == 1) {
                                submit_SetFeatureInformEnabler.findViewById(
                                        R.id.SetRowCheckbox).setEnabled(true);
                            }
                            if (smartinfo.getAppModeNewEventShow() == 1) {
                                submit_SetNewEventFeatureEnabler.findViewById(
                                        R.id.SetRowCheckbox).setEnabled(true);
                            }
                        } else {
                            SmartWatchTableHelper.updateType(smartWatchSet.this,
                                    smartinfo.getAppId(), "ISENABLED", 0);
                            startSevericAll(smartinfo, 2, "OPEN");
                            if (smartinfo.getAppModeNotifyShow() == 1) {
                                submit_SetFeatureInformEnabler.findViewById(
                                        R.id.SetRowCheckbox).setEnabled(false);
                            }
                            if (smartinfo.getAppModeNewEventShow() == 1) {
                                submit_SetNewEventFeatureEnabler.findViewById(
                                        R.id.SetRowCheckbox).setEnabled(false);
                            }
                        }
                    }
                });
            }

            // The notification row is shown only when the feature's notify mode is 1; its starting
            // check state comes from the stored notify flag.
            if (smartinfo.getAppModeNotifyShow() == 1) {
                if (smartbase.getAppIsNotify() == 1) {
                    CheckBox SetRowCheckbox = (CheckBox) submit_SetFeatureInformEnabler
                            .findViewById(R.id.SetRowCheckbox);
                    TextView SetName1 = (TextView) submit_SetFeatureInformEnabler
                            .findViewById(R.id.SetName1);
                    TextView SetName2 = (TextView) submit_SetFeatureInformEnabler
                            .findViewById(R.id.SetName2);
                    // Restored before the listener is attached so the initial state does not
                    // trigger a database write or a service start.
                    SetRowCheckbox.setChecked(true);
                    SetName1.setText(R.string.name_inform);
                    SetName2.setText(R.string.name_inform_info);
                    // Toggling stores ISNOTTIFICATION and calls startSevericAll with
                    // "NOTTIFICATION", which starts the service with the feature's intent whether
                    // the switch went on or off.
                    SetRowCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            Log.d(TAG, "SetRowCheckbox_onclik() -->defalue=defalue=AppIsNotify=1");
                            if (isChecked) {
                                SmartWatchTableHelper.updateType(smartWatchSet.this,
                                        smartinfo.getAppId(), "ISNOTTIFICATION", 1);
                                startSevericAll(smartinfo, 1, "NOTTIFICATION");
                            } else {
                                SmartWatchTableHelper.updateType(smartWatchSet.this,
                                        smartinfo.getAppId(), "ISNOTTIFICATION", 0);
                                startSevericAll(smartinfo, 2, "NOTTIFICATION");
                            }

                        }
                    });
                } else {
                    CheckBox SetRowCheckbox = (CheckBox) submit_SetFeatureInformEnabler
                            .findViewById(R.id.SetRowCheckbox);
                    TextView SetName1 = (TextView) submit_SetFeatureInformEnabler
                            .findViewById(R.id.SetName1);
                    TextView SetName2 = (TextView) submit_SetFeatureInformEnabler
                            .findViewById(R.id.SetName2);
                    SetRowCheckbox.setChecked(false);
                    SetName1.setText(R.string.name_inform);
                    SetName2.setText(R.string.name_inform_info);
                    SetRowCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            Log.d(TAG, "SetRowCheckbox_onclik() -->defalue=defalue=AppIsNotify=0");
                            if (isChecked) {
                                SmartWatchTableHelper.updateType(smartWatchSet.this,
                                        smartinfo.getAppId(), "ISNOTTIFICATION", 1);
                                startSevericAll(smartinfo, 1, "NOTTIFICATION");
                            } else {
                                SmartWatchTableHelper.updateType(smartWatchSet.this,
                                        smartinfo.getAppId(), "ISNOTTIFICATION", 0);
                                startSevericAll(smartinfo, 2, "NOTTIFICATION");
                            }

                        }
                    });
                }
            } else {
                // With notify mode off the row is emptied, which is also why the enable listeners
                // skip this row's checkbox in that case.
                submit_SetFeatureInformEnabler.removeAllViews();
            }
            // The new-event row follows the same pattern as the notification row, using the
            // ISNEWEVENT column and the "NEWEVENT" setting type.
            if (smartinfo.getAppModeNewEventShow() == 1) {

                if (smartbase.getAppIsNewEvent() == 1) {
                    CheckBox SetRowCheckbox = (CheckBox) submit_SetNewEventFeatureEnabler
                            .findViewById(R.id.SetRowCheckbox);
                    TextView SetName1 = (TextView) submit_SetNewEventFeatureEnabler
                            .findViewById(R.id.SetName1);
                    TextView SetName2 = (TextView) submit_SetNewEventFeatureEnabler
                            .findViewById(R.id.SetName2);
                    // Set before the listener so restoring the stored value stays silent.
                    SetRowCheckbox.setChecked(true);
                    SetName1.setText(R.string.name_new_event);
                    SetName2.setText(R.string.name_new_event_info);
                    // Toggling stores ISNEWEVENT as 1 or 0 and passes the matching 1 or 2 with
                    // "NEWEVENT" to startSevericAll.
                    SetRowCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            Log.d(TAG, "SetRowCheckbox_onclik() -->defalue=defalue=AppIsShake=1");
                            if (isChecked) {
                                SmartWatchTableHelper.updateType(smartWatchSet.this,
                                        smartinfo.getAppId(), "ISNEWEVENT", 1);
                                startSevericAll(smartinfo, 1, "NEWEVENT");
                            } else {
                                SmartWatchTableHelper.updateType(smartWatchSet.this,
                                        smartinfo.getAppId(), "ISNEWEVENT", 0);
                                startSevericAll(smartinfo, 2, "NEWEVENT");
                            }
                        }
                    });

                } else {
                    CheckBox SetRowCheckbox = (CheckBox) submit_SetNewEventFeatureEnabler
                            .findViewById(R.id.SetRowCheckbox);
                    TextView SetName1 = (TextView) submit_SetNewEventFeatureEnabler
                            .findViewById(R.id.SetName1);
                    TextView SetName2 = (TextView) submit_SetNewEventFeatureEnabler
                            .findViewById(R.id.SetName2);
                    SetRowCheckbox.setChecked(false);
                    SetName1.setText(R.string.name_new_event);
                    SetName2.setText(R.string.name_new_event_info);
                    SetRowCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            Log.d(TAG, "SetRowCheckbox_onclik() -->defalue=defalue=AppIsShake=0");
                            if (isChecked) {
                                SmartWatchTableHelper.updateType(smartWatchSet.this,
                                        smartinfo.getAppId(), "ISNEWEVENT", 1);
                                startSevericAll(smartinfo, 1, "NEWEVENT");
                            } else {
                                SmartWatchTableHelper.updateType(smartWatchSet.this,
                                        smartinfo.getAppId(), "ISNEWEVENT", 0);
                                startSevericAll(smartinfo, 2, "NEWEVENT");
                            }
                        }
                    });

                }
            } else {
                // Emptying the row removes its checkbox, and the enable listeners then skip it
                // through their mode checks.
                submit_SetNewEventFeatureEnabler.removeAllViews();
            }
        }
    }

    /**
     * 根据模块开启或关闭服务，或发送设置变更
     *
     * @param sm      模块实体对象
     * @param stly    开启(1)，关闭(其他)
     * @param strtype 设置类型
     */
    public void startSevericAll(SmartWatchModleShow sm, int stly, String strtype) {
        // Stays null for ids without a service, and for a weicall, msg or schedule call whose
        // setting type matches none of the three known types; a null intent means no start or stop
        // at the end.
        Intent localIntent = null;
        boolean serviceRunning = false;
        // Refreshes the shared list each call, capped at 60 entries by the argument; the running
        // check below looks only within those entries.
        mServiceList = mActivityManager.getRunningServices(60);
        // Each branch pairs the feature id with its service name for the running check and with
        // the intent action the final block will send.
        if (sm.getAppId().equals("weicallID")) {
            serviceRunning = ServiceUitl.isServiceRunning(
                    mServiceList,
                    SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_WEICALLSERVICE);
            if (strtype.equals("OPEN")) {
                localIntent = new Intent(
                        "android.intent.action.weicallid.isopen");
            } else if (strtype.equals("NOTTIFICATION")) {
                localIntent = new Intent(
                        "android.intent.action.weicallid.isnotify");
            } else if (strtype.equals("NEWEVENT")) {
                localIntent = new Intent(
                        "android.intent.action.weicallid.isnewvent");
            }
        } else if (sm.getAppId().equals("phoneID")) {
            serviceRunning = ServiceUitl.isServiceRunning(
                    mServiceList,
                    SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_PHONESERVICE);
            // Phone, communicate, weather, find and email use one action for every setting type,
            // so a notify or new-event change for them also ends in a startService with that
            // action.
            localIntent = new Intent(
                    "android.intent.action.phoneid.isopen");
            // The call-assist flag follows only the enable switch, so notify or new-event changes
            // leave it as it was.
            if (strtype.equals("OPEN")) {
                if (stly == 1) {
                    SmartWatchApp.isCallAssistEnabled = true;
                } else {
                    SmartWatchApp.isCallAssistEnabled = false;
                }
            }
        } else if (sm.getAppId().equals("msgID")) {
            serviceRunning = ServiceUitl.isServiceRunning(
                    mServiceList,
                    SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_MSGSERVICE);
            if (strtype.equals("OPEN")) {
                localIntent = new Intent(
                        "android.intent.action.msgid.isopen");
            } else if (strtype.equals("NOTTIFICATION")) {
                localIntent = new Intent(
                        "android.intent.action.msgid.isnotify");
            } else if (strtype.equals("NEWEVENT")) {
                localIntent = new Intent(
                        "android.intent.action.msgid.isnewvent");
            }
        } else if (sm.getAppId().equals("communicateID")) {
            serviceRunning = ServiceUitl.isServiceRunning(
                    mServiceList,
                    SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_COMMUNICATESERVICE);
            localIntent = new Intent(
                    "android.intent.action.communicateid.isopen");
        } else if (sm.getAppId().equals("weatherID")) {
            serviceRunning = ServiceUitl.isServiceRunning(
                    mServiceList,
                    SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_WEATHERSERVICE);
            localIntent = new Intent(
                    "android.intent.action.weatherid.isopen");
        } else if (sm.getAppId().equals("scheduleID")) {
            serviceRunning = ServiceUitl.isServiceRunning(
                    mServiceList,
                    SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_SCHEDULEIDSERVICE);
            if (strtype.equals("OPEN")) {
                localIntent = new Intent(
                        "android.intent.action.scheduleid.isopen");
            } else if (strtype.equals("NOTTIFICATION")) {
                localIntent = new Intent(
                        "android.intent.action.scheduleid.isnotify");
            } else if (strtype.equals("NEWEVENT")) {
                localIntent = new Intent(
                        "android.intent.action.scheduleid.isnewvent");
            }
        } else if (sm.getAppId().equals("findID")) {
            serviceRunning = ServiceUitl.isServiceRunning(
                    mServiceList,
                    SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_FINDSERVICE);
            localIntent = new Intent(
                    "android.intent.action.findid.isopen");
            // Unlike the phone branch, the find-phone flag is set for any setting type, so a
            // notify or new-event call with stly 2 also clears it.
            if (stly == 1) {
                SmartWatchApp.isFindphoneEnabled = true;
            } else {
                SmartWatchApp.isFindphoneEnabled = false;
            }
        } else if (sm.getAppId().equals("emailID")) {
            Log.e(TAG, "email");
            serviceRunning = ServiceUitl.isServiceRunning(
                    mServiceList,
                    SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_EMAILSERVICE);
            localIntent = new Intent(
                    "android.intent.action.gmail.isopen");
        } else if (sm.getAppId().equals("screenID")) {
            // The screen feature has no service; the method returns before the start/stop block
            // and the toggle only changes the stored value.
            Log.e(TAG, "屏保不开服务2");
            return;
        } else if (sm.getAppId().equals("cameraID")) {
            // Camera, notify and golf keep only a flag in SmartWatchApp and return early, so no
            // service is started or stopped for them.
            if (strtype.equals("OPEN")) {
                if (stly == 1) {
                    SmartWatchApp.isCameraEnabled = true;
                } else {
                    SmartWatchApp.isCameraEnabled = false;
                }
            }
            return;
        } else if (sm.getAppId().equals("musicplayID")) {
            // Music is checked by its own class name rather than a SmartWatchApp constant, and its
            // intent below names the class directly instead of using an action.
            serviceRunning = ServiceUitl.isServiceRunning(
                    mServiceList, MusicService.class.getName());
            if (strtype.equals("OPEN")) {
                if (stly == 1) {
                    SmartWatchApp.isMusicPlayEnabled = true;
                } else {
                    SmartWatchApp.isMusicPlayEnabled = false;
                }
            }
            localIntent = new Intent(mContext, MusicService.class);
        } else if (sm.getAppId().equals("notifyID")) {
            if (strtype.equals("OPEN")) {
                if (stly == 1) {
                    SmartWatchApp.isNotifyEnabled = true;
                } else {
                    SmartWatchApp.isNotifyEnabled = false;
                }
            }
            return;
        } else if (sm.getAppId().equals("golfID")) {
            if (strtype.equals("OPEN")) {
                if (stly == 1) {
                    SmartWatchApp.isGolfEnabled = true;
                } else {
                    SmartWatchApp.isGolfEnabled = false;
                }
            }
            return;
        }

        // Ids matching no branch, such as "runningID" or "sceneID", reach here with localIntent
        // still null and serviceRunning false, so nothing is sent.
        if (localIntent != null) {
            // For the enable switch the intent carries no on/off value; stly alone chooses start
            // or stop, and the running check avoids starting a service that is already running or
            // stopping one that is not.
            if (strtype.equals("OPEN")) {
                if (stly == 1) {
                    if (!serviceRunning) {
                        // setPackage limits the action-only intents to this app, which newer
                        // Android versions require before startService accepts an intent without a
                        // component.
                        startService(localIntent.setPackage(getPackageName()));
                    }
                } else {
                    if (serviceRunning) {
                        stopService(localIntent.setPackage(getPackageName()));
                    }
                }
            } else {
                // Notify and new-event changes always call startService, whether or not the
                // service is already running; the action names which setting changed, while the
                // new value is the one just written by updateType.
                startService(localIntent.setPackage(getPackageName()));
            }
        }
    }

    /**
     * Returns a string resource id chosen by app id and slot: onCreate uses slot 1 for the header,
     * 2 for the title row and 3 for the enable row, e.g. ("phoneID", 2) gives name_set_calltitle.
     */
    public int getChagerName(SmartWatchModleShow sm, int stly) {
        // Stays 0 when stly is outside 1 to 3, for every app id, so callers must pass one of those
        // three slots.
        int valueName = 0;
        if (sm.getAppId().equals("weicallID")) {// 微信来电
            if (stly == 1) {
                valueName = R.string.name_set_weicalltag;
            } else if (stly == 2) {
                valueName = R.string.name_set_weicalltitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_weicallname;
            }
        } else if (sm.getAppId().equals("notifyID")) {
            if (stly == 1) {
                valueName = R.string.name_set_notifytag;
            } else if (stly == 2) {
                valueName = R.string.name_set_notifytitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_notifyname;
            }
        } else if (sm.getAppId().equals("musicplayID")) {
            if (stly == 1) {
                valueName = R.string.name_set_musicplaytag;
            } else if (stly == 2) {
                valueName = R.string.name_set_musicplaytitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_musicplayname;
            }
        } else if (sm.getAppId().equals("phoneID")) {
            if (stly == 1) {
                valueName = R.string.name_set_calltag;
            } else if (stly == 2) {
                valueName = R.string.name_set_calltitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_callname;
            }
        } else if (sm.getAppId().equals("msgID")) {
            if (stly == 1) {
                valueName = R.string.name_set_msgtag;
            } else if (stly == 2) {
                valueName = R.string.name_set_msgtitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_msgname;
            }
        } else if (sm.getAppId().equals("scheduleID")) {// scheduleID
            if (stly == 1) {
                valueName = R.string.name_set_scheduleIDtag;
            } else if (stly == 2) {
                valueName = R.string.name_set_scheduleIDtitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_scheduleIDname;
            }
        } else if (sm.getAppId().equals("communicateID")) {
            if (stly == 1) {
                valueName = R.string.name_set_communicateIDtag;
            } else if (stly == 2) {
                valueName = R.string.name_set_communicateIDtitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_communicateIDname;
            }
        } else if (sm.getAppId().equals("weatherID")) {
            if (stly == 1) {
                valueName = R.string.name_set_weatherIDtag;
            } else if (stly == 2) {
                valueName = R.string.name_set_weatherIDtitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_weatherIDname;
            }
        } else if (sm.getAppId().equals("findID")) {
            if (stly == 1) {
                valueName = R.string.name_set_findIDtag;
            } else if (stly == 2) {
                valueName = R.string.name_set_findIDtitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_findIDname;
            }

        } else if (sm.getAppId().equals("screenID")) {
            if (stly == 1) {
                valueName = R.string.name_set_screenIDtag;
            } else if (stly == 2) {
                valueName = R.string.name_set_screenIDtitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_screenIDname;
            }
        } else if (sm.getAppId().equals("emailID")) {
            if (stly == 1) {
                valueName = R.string.name_set_emailIDtag;
            } else if (stly == 2) {
                valueName = R.string.name_set_emailIDtitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_emailIDname;
            }

        } else if (sm.getAppId().equals("runningID")) {
            // The running feature uses the same name resource for the header and the enable row
            // and a separate string for the title.
            if (stly == 1) {
                valueName = R.string.name_set_runningIDname;
            } else if (stly == 2) {
                valueName = R.string.runningdata;
            } else if (stly == 3) {
                valueName = R.string.name_set_runningIDname;
            }

        }  else if (sm.getAppId().equals("cameraID")) {
            if (stly == 1) {
                valueName = R.string.name_set_cameratag;
            } else if (stly == 2) {
                valueName = R.string.name_set_cameratitle;
            } else if (stly == 3) {
                valueName = R.string.name_set_cameraname;
            }

        } else if (sm.getAppId().equals("golfID")) {
            // Golf returns one resource for all three slots.
            if (stly == 1) {
                valueName = R.string.name_set_golfIDname;
            } else if (stly == 2) {
                valueName = R.string.name_set_golfIDname;
            } else if (stly == 3) {
                valueName = R.string.name_set_golfIDname;
            }
        } else {
            // Any app id not listed, such as "sceneID", gets the generic no-name string in every
            // slot.
            if (stly == 1) {
                valueName = R.string.name_set_noname;
            } else if (stly == 2) {
                valueName = R.string.name_set_noname;
            } else if (stly == 3) {
                valueName = R.string.name_set_noname;
            }
        }
        return valueName;
    }

}
